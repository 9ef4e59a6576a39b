/*
 * A single-line text field with a bordered, filled background whose corners depend on its place in
 * a stacked form.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

/**
 * A field of a stacked form: position 0 rounds the top corners, 1 the bottom ones, 2 none.
 */
public class RoundedEditText extends EditText {
    public RoundedEditText(Context context, int position) {
        super(context);
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        float radius = new Utilities.Scaler(context).scale(6);
        // Only 0 rounds the top and only 1 the bottom; 2 or any other value leaves all corners
        // square.
        float top = position == 0 ? radius : 0;
        float bottom = position == 1 ? radius : 0;
        GradientDrawable background = new GradientDrawable();
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the first four values belong to the top corners.
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        // The border is 1 scaled unit wide.
        background.setStroke(new Utilities.Scaler(context).scale(1), configuration.getColor("inputBorder"));
        background.setColor(configuration.getColor("inputBackground"));
        CompatibilityManager.viewSetBackground(this, background);
        setSingleLine(true);
    }

    /**
     * Icons at the field's edges, drawn at their own size.
     */
    public void setCompoundDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
