/*
 * A notification row laid out as a 40-unit avatar on the left and a weighted column filling the
 * rest, holding the text above a small row of icon and timestamp. Text styles come from the
 * configuration at construction. setAvatar fetches the user's avatar in the background and uses
 * the avatar's tag to ignore results from requests that a later call replaced.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;
import im.getsocial.sdk.resources.UserForLists;

/**
 * A row of the notifications list: who did it (avatar), what happened (icon and text, the
 * template's %s replaced by the user's name) and when.
 */
public class Notification extends LinearLayout {
    private final AvatarView avatar;
    private final ImageView icon;
    private final TextView text;
    private final TextView time;

    public Notification(Context context) {
        super(context);
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setPadding(scaler.scale(10), scaler.scale(8), scaler.scale(10), scaler.scale(8));
        avatar = new AvatarView(context);
        avatar.setRoundSquare(true);
        addView(avatar, new LayoutParams(scaler.scale(40), scaler.scale(40)));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setPadding(scaler.scale(10), 0, 0, 0);
        // Width 0 with weight 1 gives the column all the width left after the avatar, so long text
        // wraps instead of pushing past the row.
        addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        text = new TextView(context);
        Utilities.setTextStyle(text, configuration.getTextStyle("content"));
        column.addView(text);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        column.addView(row);
        icon = new ImageView(context);
        row.addView(icon, new LayoutParams(scaler.scale(12), scaler.scale(12)));
        time = new TextView(context);
        time.setPadding(scaler.scale(4), 0, 0, 0);
        Utilities.setTextStyle(time, configuration.getTextStyle("timestamp"));
        row.addView(time);
    }

    public void setText(String template, String userName) {
        // Every %s in the template is replaced, e.g. "%s commented" with user name Player gives
        // "Player commented"; a null name becomes empty text, while a null template throws.
        text.setText(template.replace("%s", userName == null ? "" : userName));
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setTime(String time) {
        this.time.setText(time);
    }

    public void setAvatar(UserForLists user) {
        avatar.setBitmap(null);
        // Requests the image at the avatar's current size, which Android reports as 0 before the
        // view's first layout.
        GetImage getImage = new GetImage(user.getUser().getAvatar(), avatar.getWidth(), avatar.getHeight());
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (avatar.getTag() == this) {
                    avatar.setBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        getImage.setObserver(observer);
        // The tag is set before sending so that only this latest request's success reaches the
        // avatar.
        avatar.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }
}
