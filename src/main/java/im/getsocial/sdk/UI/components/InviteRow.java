/*
 * A fixed-height list row showing a channel's icon and title; setImageUrl loads the icon in the
 * background through GetImage and the operation handler. Rows can be reused for other items, so
 * the image view's tag holds the observer of the latest request, and a result is shown only while
 * its observer is still that tag.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetImage;

/**
 * A row of the invite list: the channel's image and title.
 */
public class InviteRow extends LinearLayout {
    private final ImageView image;
    private final TextView title;

    public InviteRow(Context context) {
        super(context);
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // AbsListView params because the row is a list item; its height is 56 scaled units.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scaler.scale(56)));
        setPadding(scaler.scale(10), 0, scaler.scale(10), 0);
        image = new ImageView(context);
        addView(image, new LayoutParams(scaler.scale(40), scaler.scale(40)));
        title = new TextView(context);
        title.setPadding(scaler.scale(10), 0, 0, 0);
        Utilities.setTextStyle(title, GetSocial.getInstance().getConfiguration().getTextStyle("entity"));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setImageUrl(String url) {
        // Clearing first keeps a reused row from showing the previous item's icon while the new
        // one loads, or when the URL is null or empty.
        image.setImageBitmap(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        GetImage getImage = new GetImage(url);
        OperationObserver observer = new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                if (image.getTag() == this) {
                    image.setImageBitmap(((GetImage) operation).bitmap);
                }
            }

            @Override
            protected void onFailure(OperationBase operation) {
            }
        };
        getImage.setObserver(observer);
        // Tagging before sending means a newer setImageUrl call replaces the tag, so an earlier
        // request's success is dropped by the check in onSuccess.
        image.setTag(observer);
        OperationHandler.getInstance().sendOperation(getImage);
    }
}
