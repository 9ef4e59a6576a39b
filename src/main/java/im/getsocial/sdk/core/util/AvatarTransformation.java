/*
 * Picasso transformation that crops an avatar bitmap to a rounded rectangle and can stroke a
 * border around it. Radius, border width and colour are read from the SDK configuration once, in
 * the constructor. key() lets Picasso cache results per border size and radius.
 */
package im.getsocial.sdk.core.util;

import com.squareup.picasso.Transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.UI.Configuration;

public class AvatarTransformation implements Transformation {
    /**
     * Reused across calls and reset to the source bounds at the start of each transform.
     */
    private Rect rect = new Rect();

    private RectF rectF = new RectF();

    private int cornerRadius;

    private final int borderSize;

    /**
     * Created only when borderSize is positive, and used only under the same check.
     */
    private Paint borderPaint;

    private final Paint fillPaint;

    private final Paint transferPaint;

    public AvatarTransformation() {
        final Configuration configuration = GetSocial.getConfiguration();
        cornerRadius = configuration.getDimension("avatar.radius");
        borderSize = configuration.getDimension("avatar.border-size");

        if (borderSize > 0) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(configuration.getColor("avatar.border-color"));
            borderPaint.setStrokeWidth(borderSize);
        }

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        transferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps source pixels only where the mask drawn with fillPaint is opaque.
        transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();

        rect.set(0, 0, w, h);
        rectF.set(0, 0, w, h);

        final Bitmap output = Bitmap.createBitmap(w, h, source.getConfig());
        final Canvas canvas = new Canvas(output);

        canvas.drawARGB(0, 0, 0, 0);
        // A zero radius draws a square mask, which keeps the whole image.
        if (cornerRadius == 0) {
            canvas.drawRect(rect, fillPaint);
        } else {
            canvas.drawRoundRect(new RectF(rect), cornerRadius, cornerRadius, fillPaint);
        }
        canvas.drawBitmap(source, rect, rect, transferPaint);
        if (borderSize > 0) {
            // Insets by half the stroke so the border lies inside the bitmap: for a 100x100 image
            // with a 4-pixel border, the rectangle runs from 2 to 98.
            rectF.left += borderPaint.getStrokeWidth() / 2f;
            rectF.top += borderPaint.getStrokeWidth() / 2f;
            rectF.right -= borderPaint.getStrokeWidth() / 2f;
            rectF.bottom -= borderPaint.getStrokeWidth() / 2f;

            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, borderPaint);
        }

        // The new bitmap replaces the source, which Picasso's Transformation contract requires to
        // be recycled.
        if (source != null && source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        return "AvatarTransformation"
                + ":borderSize=" + borderSize
                + ":cornerRadius=" + cornerRadius;
    }
}
