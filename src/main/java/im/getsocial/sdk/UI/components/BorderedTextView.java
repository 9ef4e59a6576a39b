/*
 * A TextView with a rounded, stroked box and the "error" text style, all taken from the global
 * Configuration when it is built.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

/**
 * A message in a bordered box, e.g. the error under a login field.
 */
public class BorderedTextView extends TextView {
    public BorderedTextView(Context context) {
        super(context);
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        GradientDrawable border = new GradientDrawable();
        // The 1-pixel stroke and 4-pixel radius go through the Scaler, and the colors come from
        // the "errorBorder" and "errorBackground" keys.
        border.setStroke(scaler.scale(1), configuration.getColor("errorBorder"));
        border.setCornerRadius(scaler.scale(4));
        border.setColor(configuration.getColor("errorBackground"));
        // CompatibilityManager sets the background instead of a direct call.
        CompatibilityManager.viewSetBackground(this, border);
        Utilities.setTextStyle(this, configuration.getTextStyle("error"));
    }
}
