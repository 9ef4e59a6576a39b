/*
 * Holds the subject, text, image URI, referral data and source used to open the smart invite
 * screen, and writes them to and reads them from JSON. getContentView first decodes the image
 * synchronously from the URI through the ContentResolver, then builds SmartInvite with whatever
 * bitmap it got, which is null if there was no URI or the load failed. Delivery to the listener
 * follows the same pattern as the other builders. When a global action listener exists,
 * OPEN_SMART_INVITES must not be prevented, and otherwise the content is delivered immediately.
 */
package im.getsocial.sdk.core.UI.builder;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.GetSocial.OnActionPerformListener;
import im.getsocial.sdk.core.UI.ViewBuilder;
import im.getsocial.sdk.core.UI.content.SmartInvite;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.plugins.utils.PluginUtils;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class SmartInviteViewBuilder extends ViewBuilder {
    private static final String TAG = "SmartInviteViewBuilder";
    private Map<String, String> referralData;
    private String subject;
    private String text;
    private String imageUriString;
    /**
     * Set only by construct. It is not written by onSerialize, and onDeserialize always replaces
     * it with Developer.
     */
    private PluginUtils.Source source;

    protected SmartInviteViewBuilder() {
    }

    public static SmartInviteViewBuilder construct(PluginUtils.Source source) {
        SmartInviteViewBuilder SmartInviteViewBuilder = new SmartInviteViewBuilder();
        SmartInviteViewBuilder.source = source;
        return SmartInviteViewBuilder;
    }

    public SmartInviteViewBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public SmartInviteViewBuilder setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * The string is parsed with Uri.parse and opened through ContentResolver.openInputStream.
     * Despite the setter's name, it must use a scheme the resolver can open, such as content, file
     * or android.resource.
     */
    public SmartInviteViewBuilder setImageUrl(String imageUriString) {
        this.imageUriString = imageUriString;
        return this;
    }

    /**
     * The map is stored by reference and later passed to SmartInvite as-is.
     */
    public SmartInviteViewBuilder setReferralData(Map<String, String> referralData) {
        this.referralData = referralData;
        return this;
    }

    @Override
    public SmartInviteViewBuilder setTitle(String title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public void onSerialize(JsonObject jo) {
        super.onSerialize(jo);

        // Gson's addProperty writes JSON null for a null String, so these three keys are always
        // present in the output.
        jo.addProperty("subject", subject);
        jo.addProperty("text", text);
        jo.addProperty("image", imageUriString);

        // Unlike the three string fields, null referral data leaves its key out entirely.
        if (referralData != null) {
            jo.add("referralData", Utilities.mapToJsonObject(referralData));
        }
    }

    @Override
    public void onDeserialize(JsonObject jo) {
        super.onDeserialize(jo);

        // The source is not part of the JSON, so every restored builder is treated as
        // Developer-sourced.
        source = PluginUtils.Source.Developer;
        subject = GsonHelper.asString(jo.get("subject"), null);
        text = GsonHelper.asString(jo.get("text"), null);
        imageUriString = GsonHelper.asString(jo.get("image"), null);

        // If the key is absent, any referralData already on this builder is kept.
        if (jo.has("referralData")) {
            referralData = Utilities.jsonObjectToMap(jo.getAsJsonObject("referralData"));
        }

    }


    @Override
    protected void getContentView(final Context context, final OnContentViewListener onContentViewListener) {
        // Stays null when there is no URI or decoding fails, and SmartInvite then gets no image.
        Bitmap bmp = null;

        if (imageUriString != null) {
            final ContentResolver cr = context.getContentResolver();
            InputStream input = null;
            try {
                // Runs on the calling thread. BitmapFactory.decodeStream returns null rather than
                // throwing when the data is not a decodable image.
                input = cr.openInputStream(Uri.parse(imageUriString));
                bmp = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                // A missing file surfaces as FileNotFoundException, an IOException subclass, so it
                // is logged and the screen still opens without an image.
                Log.w(TAG, "Could not load the selected image - " + e.toString());
            } finally {
                // The stream is closed on both the success and failure paths. A failed close is
                // only logged.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        Log.w(TAG, "Could not close the selected image - " + e.toString());
                    }
                }
            }
        }

        final SmartInvite smartInvite = new SmartInvite(context, subject, text, bmp, referralData, source);

        if (getTitle() != null) {
            smartInvite.setTitle(getTitle());
        }

        // Delivery waits for the global listener's verdict when one is registered, and the return
        // below stops a second delivery.
        if (GetSocial.getInstance().getOnActionPerformListener() != null) {
            GetSocial.getInstance().getOnActionPerformListener().onActionPerform(GetSocial.Action.OPEN_SMART_INVITES, new OnActionPerformListener.OnPreventActionCallback() {
                @Override
                public void onIsPrevented(boolean isPrevented) {
                    if (!isPrevented) {
                        onContentViewListener.onContentView(smartInvite);
                    }
                }
            });
            return;
        }
        onContentViewListener.onContentView(smartInvite);
    }

}
