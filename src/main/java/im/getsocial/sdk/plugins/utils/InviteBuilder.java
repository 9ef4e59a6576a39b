/*
 * Builds and dispatches a friend invite through the invite plugin registered for a provider. The
 * setters fill optional fields. Then send() chains asynchronous operations: it loads game info,
 * picks or downloads an image, requests a referral URL, and finally calls the plugin with a
 * subject and text whose placeholders are filled in. A failed image download or URL request does
 * not stop the chain; the invite goes out with a null image or URL. The observer handed to the
 * plugin reports clicks, completions, errors and cancellations to analytics and to any registered
 * invite listener.
 */
package im.getsocial.sdk.plugins.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.operations.ReferralDataUrlCreate;
import im.getsocial.sdk.operations.TrackInvitesSent;
import im.getsocial.sdk.plugins.InvitePlugin;
import im.getsocial.sdk.plugins.PluginManager;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.resources.GameBasic;
import im.getsocial.sdk.resources.UserBasic;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class InviteBuilder {

    /**
     * Only way to create a builder, since the constructor is private; every field except context
     * and provider starts unset.
     */
    public static InviteBuilder construct(Context context, String provider) {
        return new InviteBuilder(context, provider);
    }

    private String subject;
    private String text;
    Bitmap image;
    Context context;
    private Map<String, String> referralData;
    private String provider;
    private PluginUtils.Source source;

    private InviteBuilder(Context context, String provider) {
        this.context = context;
        this.provider = provider;
        // Source defaults to Developer until setSource replaces it; it ends up lowercased as the
        // "source" value in analytics metadata.
        this.source = PluginUtils.Source.Developer;
    }

    public InviteBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public InviteBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public InviteBuilder setImage(Bitmap image) {
        this.image = image;
        return this;
    }

    /**
     * Handed unchanged to the referral URL request in getReferralDataUrlAndContinue; it may stay
     * null.
     */
    public InviteBuilder setReferralData(Map<String, String> referralData) {
        this.referralData = referralData;
        return this;
    }

    public InviteBuilder setSource(PluginUtils.Source source) {
        this.source = source;
        return this;
    }

    public void send() {
        // When no plugin is registered for the provider, send() returns without any operation,
        // callback or log.
        final InvitePlugin plugin = PluginManager.getInstance().findPluginForProvider(provider, InvitePlugin.class);

        if (plugin != null) {
            CheckGameInfo checkGameInfoOperation = new CheckGameInfo();
            checkGameInfoOperation.setObserver(new OperationObserver(false) {
                @Override
                protected void onSuccess(OperationBase operation) {
                    CheckGameInfo op = (CheckGameInfo) operation;
                    GameBasic game = op.game;

                    // Image priority is the bitmap set on the builder, then the plugin's invite
                    // image URL, then the image URL from the game info; a set bitmap skips the
                    // download step entirely.
                    if (image != null) {
                        getReferralDataUrlAndContinue(context, plugin, image, game);
                    } else {
                        if (!TextUtils.isEmpty(plugin.getInviteImageUrl())) {
                            getImageAndContinue(context, plugin, plugin.getInviteImageUrl(), game);
                        } else {
                            getImageAndContinue(context, plugin, game.getInviteImage(), game);
                        }
                    }
                }

                @Override
                protected void onFailure(OperationBase operation) {
                    // Without game info the chain ends here, so the plugin is never called and no
                    // analytics event is tracked.
                    Log.w("No game info found");
                }
            });
            OperationHandler.getInstance().sendOperation(checkGameInfoOperation);
        }
    }

    final void getImageAndContinue(final Context context, final InvitePlugin plugin, String imageUrl, final GameBasic game) {
        GetImage getImageOperation = new GetImage(imageUrl);
        getImageOperation.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                Bitmap image = ((GetImage) operation).bitmap;
                getReferralDataUrlAndContinue(context, plugin, image, game);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // A failed download does not abort the invite; it continues with a null image.
                getReferralDataUrlAndContinue(context, plugin, null, game);
            }
        });
        OperationHandler.getInstance().sendOperation(getImageOperation);
    }

    final void getReferralDataUrlAndContinue(final Context context, final InvitePlugin plugin, final Bitmap image, final GameBasic game) {

        ReferralDataUrlCreate op = new ReferralDataUrlCreate();
        op.referralData = referralData;
        op.provider = provider;

        op.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase operation) {
                String inviteUrl = ((ReferralDataUrlCreate) operation).url;
                inviteFriendsAndFinish(context, plugin, image, game, inviteUrl);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // On failure the URL is null, and formatInviteString then falls back to the
                // current user's or the game's invite URL for the [APP_INVITE_URL] placeholder.
                inviteFriendsAndFinish(context, plugin, image, game, null);
            }
        });
        OperationHandler.getInstance().sendOperation(op);
    }

    final void inviteFriendsAndFinish(Context context, InvitePlugin plugin, Bitmap image, GameBasic game, String inviteUrl) {
        // Subject and text are each resolved from builder, plugin and server values, then filled
        // without URL encoding; the observer built here captures the provider and source for
        // analytics.
        plugin.inviteFriends(context,
                formatInviteString(context, game, inviteUrl, subject, plugin.getInviteSubject(), game.getInviteSubject(), false),
                formatInviteString(context, game, inviteUrl, text, plugin.getInviteText(), game.getInviteText(), false),
                inviteUrl, image,
                createInviteFriendsObserver(plugin, source));
    }

    private static String formatInviteString(Context context, GameBasic game, String inviteUrl, String text, String defaultText,
                                             String defaultTextFromTheServer, boolean urlEncodeValues) {
        // Text precedence is the builder value, then the plugin default, then the server default
        // from the game info; for example, builder text null and plugin text "" select the server
        // text. The chosen text is localised before placeholders are replaced.
        if (TextUtils.isEmpty(text)) {
            text = !TextUtils.isEmpty(defaultText) ? defaultText : defaultTextFromTheServer;
        }
        return formatInviteString(context, game, inviteUrl, Localisation.getLocalisedString(text), urlEncodeValues);
    }

    /**
     * Replaces [APP_ICON_URL], [APP_NAME] and [APP_PACKAGE_NAME] unconditionally, and
     * [APP_INVITE_URL] and [USER_NAME] only when present, so the user session is read only when
     * needed. With urlEncodeValues each inserted value is URL-encoded. For example, " Play
     * [APP_NAME] " with display name Foo and no encoding yields "Play Foo" after trim.
     */
    public static String formatInviteString(Context context, GameBasic game, String inviteUrl, String text, boolean urlEncodeValues) {
        String params = text.
                replace("[APP_ICON_URL]", urlEncodeValues ? Utilities.urlEncode(game.getAvatar()) : game.getAvatar()).
                replace("[APP_NAME]", urlEncodeValues ? Utilities.urlEncode(game.getDisplayName()) : game.getDisplayName()).
                replace("[APP_PACKAGE_NAME]", urlEncodeValues ? Utilities.urlEncode(context.getPackageName()) : context.getPackageName());

        if (params.contains("[APP_INVITE_URL]")) {

            String url;
            // A null invite URL falls back to the signed-in user's invite URL, or to the game's
            // invite URL when the session has no user.
            if (inviteUrl == null) {
                Entity user = UserSession.getInstance().getUser();
                if (user == null) {
                    url = game.getInviteUrl();
                } else {
                    url = ((UserBasic) user.getEntityBasic()).getInviteUrl();
                }
            } else {
                url = inviteUrl;
            }

            params = params.replace("[APP_INVITE_URL]", urlEncodeValues ? Utilities.urlEncode(url) : url);
        }

        if (params.contains("[USER_NAME]")) {

            Entity user = UserSession.getInstance().getUser();
            String userName;

            if (user == null) {
                // Without a user the placeholder becomes an empty string; trim at the end removes
                // only leading and trailing spaces this may leave.
                userName = "";
            } else {
                userName = user.getEntityBasic().getDisplayName();
            }

            params = params.replace("[USER_NAME]", urlEncodeValues ? Utilities.urlEncode(userName) : userName);
        }

        return params.trim();

    }

    /**
     * Provider and source are resolved once when the observer is built; the single metaData map is
     * shared by all of its callbacks, so keys added in onComplete or onError remain in any later
     * event it tracks.
     */
    private static InvitePlugin.InviteFriendsObserver createInviteFriendsObserver(InvitePlugin plugin, final PluginUtils.Source source) {
        final String provider = PluginManager.getInstance().getProviderForPlugin(plugin);
        final String sourceString = source.name().toLowerCase(Locale.ENGLISH);

        final Map<String, Object> metaData = new HashMap<>();
        metaData.put("provider", provider);
        metaData.put("source", sourceString);

        return new InvitePlugin.InviteFriendsObserver() {
            @Override
            public void onClicked() {

                Analytics.getInstance().track("invite_clicked", metaData);

                if (GetSocial.getInstance().getInviteFriendsListener() != null) {
                    GetSocial.getInstance().getInviteFriendsListener().onInviteFriendsIntent();
                }
            }

            @Override
            public void onComplete(String inviteId, List<String> invitedFriendsProviderIds) {

                // Stays -1 when the invite id is null or no friend ids came back; in that case
                // nothing is sent to the server, "total" is not added, and the listener receives
                // -1.
                int friendsInvited = -1;
                if (inviteId != null && invitedFriendsProviderIds != null && !invitedFriendsProviderIds.isEmpty()) {
                    friendsInvited = invitedFriendsProviderIds.size();

                    metaData.put("total", friendsInvited);

                    TrackInvitesSent trackInvitesSent = new TrackInvitesSent();
                    trackInvitesSent.provider = provider;
                    trackInvitesSent.inviteId = inviteId;
                    // The provider ids go to the server as a JSON array; for example, two ids give
                    // total 2 in the "invite_sent" metadata.
                    trackInvitesSent.inviteUserProviderIds = new JSONArray(invitedFriendsProviderIds);
                    OperationHandler.getInstance().sendOperation(trackInvitesSent);
                }

                if (GetSocial.getInstance().getInviteFriendsListener() != null) {
                    GetSocial.getInstance().getInviteFriendsListener().onInvitedFriends(friendsInvited);
                }

                Analytics.getInstance().track("invite_sent", metaData);
            }

            @Override
            public void onError(Exception e) {

                metaData.put("error", e.getMessage());

                Analytics.getInstance().track("invite_failed", metaData);

            }

            @Override
            public void onCancel() {

                Analytics.getInstance().track("invite_canceled", metaData);

            }
        };
    }

}
