/*
 * A centred vertical stack of an image, a title and a text, styled from the global Configuration
 * when built. Its setters only swap the image and the two strings, and the image can come from a
 * configured bitmap name or be passed directly.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.getsocial.sdk.Utilities;

/**
 * The placeholder shown instead of an empty list: a configured image, a title and a text.
 */
public class EmptyView extends LinearLayout {
    private final ImageView image;
    private final TextView title;
    private final TextView text;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        image = new ImageView(context);
        // The image area is a fixed 96×96 square after scaling, whatever the bitmap's size.
        addView(image, new LayoutParams(scaler.scale(96), scaler.scale(96)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        // Title and text take the "placeholderTitle" and "placeholderContent" styles; both are
        // centred and sized to their content.
        Utilities.setTextStyle(title, Utilities.getConfiguration().getTextStyle("placeholderTitle"));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        Utilities.setTextStyle(text, Utilities.getConfiguration().getTextStyle("placeholderContent"));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyImage(String name) {
        // The name is looked up among the configured bitmaps.
        image.setImageBitmap(Utilities.getConfiguration().getBitmap(name));
    }

    public void setEmptyImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setEmptyTitle(String title) {
        this.title.setText(title);
    }

    public void setEmptyText(String text) {
        this.text.setText(text);
    }
}
