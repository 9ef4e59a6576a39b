/*
 * A Button whose background is a state list with a pressed image, a normal image and, when the
 * normal image can be copied, a faded disabled copy. Images come from Utilities, from a given
 * Configuration, or as nine-patches built from configured bitmaps and insets. Text can be shifted
 * vertically by different pixel offsets when normal and pressed. onTouchEvent reapplies the offset
 * after every touch event, so the shift follows the pressed state.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;

import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.UI.drawable.NinePatchDrawable;
import im.getsocial.sdk.Utilities;

/**
 * A button drawn with the configured images for its normal and pressed state (faded when
 * disabled); its text may sit a few pixels lower in each state.
 */
public class AssetButton extends Button {
    /**
     * Vertical text shifts in pixels, turned into padding by applyOffset; both are 0 until
     * setTextYOffsets is called.
     */
    private int textYOffsetNormal;
    private int textYOffsetPressed;

    public AssetButton(Context context, String normalImage, String pressedImage) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        Utilities.setViewBackground(getResources(), this, normalImage, pressedImage);
    }

    public AssetButton(Context context, Configuration configuration, String normalImage, String pressedImage) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        // Drawables are looked up by name in the passed Configuration, not the global one.
        setBackground(states(configuration.getDrawable(normalImage), configuration.getDrawable(pressedImage)));
    }

    /**
     * The images stretch between their configured insets.
     */
    public AssetButton(Context context, String normalImage, String normalInsets, String pressedImage, String pressedInsets) {
        super(context);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        Configuration configuration = Utilities.getConfiguration();
        // Each bitmap is paired with its own insets key, so normal and pressed images can stretch
        // differently.
        setBackground(states(NinePatchDrawable.create(configuration.getBitmap(normalImage), configuration.getInsets(normalInsets)),
                NinePatchDrawable.create(configuration.getBitmap(pressedImage), configuration.getInsets(pressedInsets))));
    }

    // A disabled button shows its normal image faded.
    private static StateListDrawable states(Drawable normal, Drawable pressed) {
        // A StateListDrawable uses the first entry that matches, so the order matters. Disabled
        // comes first, then pressed, then the empty catch-all, which matches every state and must
        // be last.
        StateListDrawable drawable = new StateListDrawable();
        // Copying needs a ConstantState; without one no disabled entry is added and a disabled
        // button shows the normal image. mutate keeps the alpha change off the shared normal
        // drawable.
        if (normal != null && normal.getConstantState() != null) {
            Drawable disabled = normal.getConstantState().newDrawable().mutate();
            // 96 of 255 is about 38% opacity.
            disabled.setAlpha(96);
            drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        }
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public void setTextStyle(TextStyle textStyle) {
        Utilities.setTextStyle(this, textStyle);
    }

    public void setTextYOffsets(int normal, int pressed) {
        textYOffsetNormal = normal;
        textYOffsetPressed = pressed;
        // Applies the normal offset at once, so the text sits right before the first touch.
        applyOffset(false);
    }

    private void applyOffset(boolean pressed) {
        int offset = pressed ? textYOffsetPressed : textYOffsetNormal;
        // A positive offset becomes top padding and a negative one bottom padding; offset 3 gives
        // top 3 and bottom 0, and -2 gives top 0 and bottom 2. This overwrites any top and bottom
        // padding set earlier.
        setPadding(getPaddingLeft(), Math.max(0, offset), getPaddingRight(), Math.max(0, -offset));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so isPressed already reflects this event when the offset is picked.
        boolean handled = super.onTouchEvent(event);
        applyOffset(isPressed());
        return handled;
    }
}
