/*
 * A list row for an invite entry, with a square image on the left and a styled MultiTextView title
 * vertically centred to its right. A placeholder drawable made from the configured bitmap is
 * created by the first row and shared by all rows. setTitle replaces the title text using the
 * configured entity-name style. setImageUrl cancels any pending Picasso request for the image and
 * loads the new URL at the image's layout size, showing the shared placeholder while it loads.
 */
package im.getsocial.sdk.core.UI.components;

import com.squareup.picasso.Picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import im.getsocial.sdk.UI.components.MultiTextView;
import im.getsocial.sdk.core.GetSocial;

/**
 * Helper class that represents an Invite Friends UI row.
 */
public class InviteRow extends RelativeLayout {

    /**
     * Loaded during class initialisation, so the configuration must be ready before the first row
     * is created.
     */
    private final static Bitmap DEFAULT_INVITE = GetSocial.getConfiguration().getBitmap("invite-provider-placeholder.bg-image");
    private static BitmapDrawable defaultInviteDrawable;

    private ImageView image;
    private MultiTextView title;

    /**
     * The IDs let the title's RIGHT_OF rule refer to the image view. They only need to be distinct
     * within this row.
     */
    private final int AVATAR_ID = 101;
    private final int TITLE_ID = 104;

    public InviteRow(Context context) {
        super(context);

        if (defaultInviteDrawable == null)
            defaultInviteDrawable = new BitmapDrawable(getResources(), DEFAULT_INVITE);

        // Uses AbsListView.LayoutParams, sized full width and wrapping its content, because the
        // row is an AbsListView child. Its minimum height is 64 scaled units.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(GetSocial.getConfiguration().scaleHardcodedValue(64.0F));

        RelativeLayout.LayoutParams avatarLayoutParams = new RelativeLayout.LayoutParams(
                GetSocial.getConfiguration().scaleHardcodedValue(48.0F), GetSocial.getConfiguration().scaleHardcodedValue(48.0F));
        // Adding 10 units of margin on every side to the 48-unit image gives a 68-unit tall box,
        // which is taller than the 64-unit minimum.
        avatarLayoutParams.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(10.0F),
                GetSocial.getConfiguration().scaleHardcodedValue(10.0F),
                GetSocial.getConfiguration().scaleHardcodedValue(10.0F),
                GetSocial.getConfiguration().scaleHardcodedValue(10.0F));

        image = new ImageView(getContext());
        image.setId(AVATAR_ID);
        image.setLayoutParams(avatarLayoutParams);
        addView(image);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The title stretches from the image's right edge to the row's end and is centred
        // vertically.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, AVATAR_ID);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        title = new MultiTextView(getContext());
        title.setLayoutParams(titleLayoutParams);
        title.setId(TITLE_ID);
        title.setGravity(Gravity.LEFT);

        addView(title);

    }

    public void setTitle(final String titleText) {
        // The old text is cleared before the new text is added with the "entity-name.text-style"
        // style.
        title.clear();
        title.addText(titleText, GetSocial.getConfiguration().getTextStyle("entity-name.text-style"));
    }

    public void setImageUrl(String imageUrl) {
        Picasso.with(getContext()).cancelRequest(image);
        // resize takes the image's layout params, which are the 48-unit scaled pixel size set in
        // the constructor.
        Picasso.with(getContext()).load(imageUrl)
                .placeholder(defaultInviteDrawable)
                .resize(image.getLayoutParams().width, image.getLayoutParams().height)
                .into(image);
    }
}
