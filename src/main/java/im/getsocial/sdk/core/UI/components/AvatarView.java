/*
 * An ImageView that shows a user's avatar. The first instance builds a shared default drawable by
 * scaling the configured default bitmap to the avatar size and applying AvatarTransformation.
 * loadFromUrl cancels any pending Picasso load on the view, then either shows that default or
 * loads the URL at the same size and with the same transformation, using the default as its
 * placeholder.
 */
package im.getsocial.sdk.core.UI.components;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.util.AvatarTransformation;

/**
 * ImageView containing user avatar
 */
public class AvatarView extends ImageView {

    /**
     * Read during class initialisation, so the GetSocial configuration must be available before
     * AvatarView is first used.
     */
    private final static Bitmap defaultAvatar = GetSocial.getConfiguration().getBitmap("avatar.default-image");
    /**
     * Built once by the first constructor and reused by every later instance and by loadFromUrl.
     */
    private static BitmapDrawable defaultAvatarDrawable;

    public AvatarView(Context context) {
        super(context);
        if (defaultAvatarDrawable == null) {
            Bitmap bitmap = generatePlaceholder(defaultAvatar, getAvatarWidth(), getAvatarHeight());
            defaultAvatarDrawable = new BitmapDrawable(getResources(), bitmap);
        }
        setImageDrawable(defaultAvatarDrawable);
    }

    public static int getAvatarWidth() {
        // Width and height both use 36 scaled units, so avatars and the placeholder are square.
        return GetSocial.getConfiguration().scaleHardcodedValue(36.0F);
    }

    public static int getAvatarHeight() {
        return GetSocial.getConfiguration().scaleHardcodedValue(36.0F);
    }

    public static Bitmap generatePlaceholder(Bitmap source, int targetWidth, int targetHeight) {
        Bitmap image = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        AvatarTransformation avatarTransformation = new AvatarTransformation();
        return avatarTransformation.transform(image);
    }

    public void loadFromUrl(String url) {
        // Cancelling first keeps an earlier, slower load from overwriting the new image when a
        // view is reused.
        Picasso.with(getContext()).cancelRequest(this);

        // TextUtils.isEmpty treats both null and "" as no URL, and either case shows the default
        // avatar.
        if (TextUtils.isEmpty(url)) {
            setImageDrawable(defaultAvatarDrawable);
        } else {
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(defaultAvatarDrawable)
                    .resize(getAvatarWidth(), getAvatarHeight())
                    .transform(new AvatarTransformation())
                    .into(this);
        }
    }
}
