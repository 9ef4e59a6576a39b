/*
 * Builds a horizontal row with a square avatar, followed by a text label that takes up the
 * remaining width. setTag fills the label using the configuration's entity text style, and
 * setAvatar loads an image asynchronously through OperationHandler. The three checkbox bitmaps are
 * held in static fields that every row shares, and they are loaded from the configuration when the
 * first row is built.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.resources.Entity;

public class UserRow extends LinearLayout {
    AvatarView avatar;
    private MultiTextView tag;
    private Utilities.Scaler scaler;

    private static Bitmap unchecked, checked, disabled;

    public UserRow(Context context) {
        super(context);

        // All three bitmaps are fetched again if any one is null, so a bitmap the configuration
        // lacks makes each new row request all three again.
        if (unchecked == null || checked == null || disabled == null) {
            unchecked = GetSocial.getInstance().getConfiguration().getBitmap("addParticipantUnchecked");
            checked = GetSocial.getInstance().getConfiguration().getBitmap("addParticipantChecked");
            disabled = GetSocial.getInstance().getConfiguration().getBitmap("addParticipantDisabled");
        }

        scaler = new Utilities.Scaler(context);
        setPadding(scaler.scale(10), scaler.scale(10), scaler.scale(10), scaler.scale(10));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scaler.scale(36), scaler.scale(36));
        avatar = new AvatarView(context);
        avatar.setLayoutParams(params);

        addView(avatar);

        // Zero width with weight 1 lets the label fill whatever width is left after the avatar and
        // the margin.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.leftMargin = scaler.scale(10);
        params2.weight = 1;
        tag = new MultiTextView(context);
        tag.setLayoutParams(params2);
        addView(tag);
    }

    /**
     * Overloads View.setTag(Object); a String argument selects this method, so it replaces the
     * label text rather than storing a tag object.
     */
    public void setTag(String text) {
        tag.clear();
        tag.addText(text, GetSocial.getInstance().getConfiguration().getTextStyle("entity"));
    }

    public void setEntity(Entity e) {
    }

    public void setAvatar(String URI) {
        GetImage getImage = new GetImage(URI, avatar.getWidth(), avatar.getHeight());
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                // The observer is stored as the avatar's tag, and a result is applied only while
                // it is still that tag; calling setAvatar again, for example on a reused row,
                // makes the earlier load's bitmap be ignored.
                if (avatar.getTag() == this) {
                    avatar.setRoundSquare(true);
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        getImage.setObserver(observer);
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }

    public void setUnChecked() {

    }

    public void setChecked() {

    }

    public void setDisabled() {

    }
}
