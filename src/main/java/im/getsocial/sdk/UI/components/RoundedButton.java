/*
 * A button whose background is two rounded rectangles in configured colors, one for the pressed
 * state and one for all others; text keeps its own case.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

/**
 * A button with rounded corners in the colors of its style.
 */
public class RoundedButton extends Button {
    public enum BUTTON_STYLE {
        BUTTON_CALL_TO_ACTION, BUTTON_DEFAULT
    }

    public RoundedButton(Context context, BUTTON_STYLE style) {
        super(context);
        setAllCaps(false);
        // The prefix picks the color keys, e.g. call-to-action gives callToActionButtonPressed and
        // callToActionButtonNormal, any other style buttonPressed and buttonNormal.
        String prefix = style == BUTTON_STYLE.BUTTON_CALL_TO_ACTION ? "callToActionButton" : "button";
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, rounded(context, prefix + "Pressed"));
        // The empty state set matches every state, so it is added after the pressed one; a
        // StateListDrawable uses the first match.
        background.addState(new int[]{}, rounded(context, prefix + "Normal"));
        CompatibilityManager.viewSetBackground(this, background);
    }

    private static GradientDrawable rounded(Context context, String color) {
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(new Utilities.Scaler(context).scale(6));
        drawable.setColor(configuration.getColor(color));
        return drawable;
    }
}
