/*
 * Holds one text look and applies it to a TextView. A style is built either from a ready Typeface
 * or from an asset file name; the file form loads its Typeface lazily on first use and caches it.
 * apply sets typeface, the size passed by the caller, color and shadow on the view.
 */
package im.getsocial.sdk.UI;

import android.graphics.Typeface;
import android.widget.TextView;

import im.getsocial.sdk.Utilities;

/**
 * A named text look of the Configuration: typeface (or a font file in the assets), size, color and
 * shadow.
 */
public class TextStyle {
    /**
     * Not final: it is set after construction by the Typeface constructor, or filled lazily from
     * fileName in getTypeface.
     */
    private Typeface typeface;
    private final String fileName;
    public final float size;
    public final int color;
    public final int shadowColor;
    public final float shadowDx, shadowDy, shadowRadius;

    public TextStyle(Typeface typeface, float size, int color, int shadowColor, float shadowDx, float shadowDy, float shadowRadius) {
        // The cast picks the String constructor, since a bare null would match both constructors;
        // the file name stays null and the typeface is set right after.
        this((String) null, size, color, shadowColor, shadowDx, shadowDy, shadowRadius);
        this.typeface = typeface;
    }

    public TextStyle(String fileName, float size, int color, int shadowColor, float shadowDx, float shadowDy, float shadowRadius) {
        this.fileName = fileName;
        this.size = size;
        this.color = color;
        this.shadowColor = shadowColor;
        this.shadowDx = shadowDx;
        this.shadowDy = shadowDy;
        this.shadowRadius = shadowRadius;
    }

    public int getTextColor() {
        return color;
    }

    public Typeface getTypeface() {
        // Loads the asset at most once. If the load throws, DEFAULT is cached, so a bad file is
        // not retried. When both typeface and file name are null, the result is null.
        if (typeface == null && fileName != null) {
            try {
                typeface = Typeface.createFromAsset(Utilities.getApplicationContext().getAssets(), fileName);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    /**
     * Uses the textSize argument in pixels, not the size field. A null typeface leaves the view's
     * current one in place.
     */
    public void apply(TextView textView, float textSize) {
        if (getTypeface() != null) {
            textView.setTypeface(getTypeface());
        }
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(color);
        // The shadow is always set; a radius of 0 gives no visible shadow.
        textView.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }
}
