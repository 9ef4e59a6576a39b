package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.Utilities;

/**
 * A button drawn with the configured images for its normal and pressed state; its text may sit
 * a few pixels lower in each state.
 */
public class AssetButton extends Button {
    private int textYOffsetNormal;
    private int textYOffsetPressed;

    public AssetButton(Context context, String normalImage, String pressedImage) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        Utilities.setViewBackground(getResources(), this, normalImage, pressedImage);
    }

    public void setTextStyle(TextStyle textStyle) {
        Utilities.setTextStyle(this, textStyle);
    }

    public void setTextYOffsets(int normal, int pressed) {
        textYOffsetNormal = normal;
        textYOffsetPressed = pressed;
        applyOffset(false);
    }

    private void applyOffset(boolean pressed) {
        int offset = pressed ? textYOffsetPressed : textYOffsetNormal;
        setPadding(getPaddingLeft(), Math.max(0, offset), getPaddingRight(), Math.max(0, -offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        applyOffset(isPressed());
        return handled;
    }
}
