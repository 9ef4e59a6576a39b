package im.getsocial.sdk.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls that differ between Android versions.
 */
public class CompatibilityManager {
    public static void viewSetBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
