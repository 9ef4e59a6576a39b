/*
 * Draws a bitmap stretched to the view's size, clipped to a rounded rectangle whose corner radius
 * is a fraction of the shorter side. The round and round-square setters both write that one
 * fraction, so the last call wins.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * A user's or game's picture, drawn as a circle, a rounded square or a plain square (the default).
 */
public class AvatarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * Fraction of the shorter side used as corner radius: 0 gives square corners and 0.5 a circle
     * or pill.
     */
    private float cornerRatio = 0;

    public AvatarView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setRound(boolean round) {
        // setRound(false) resets to a square even if setRoundSquare(true) was called earlier.
        cornerRatio = round ? 0.5f : 0;
        invalidate();
    }

    public void setRoundSquare(boolean roundSquare) {
        cornerRatio = roundSquare ? 0.15f : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before layout gives a size or while no bitmap is set.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A new scaled copy is made on every draw, and the aspect ratio is not kept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, getWidth(), getHeight(), true);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 100×80 view with 0.15, the radius is 80 × 0.15 = 12; with 0.5 it is 40, which
        // gives a pill.
        float radius = Math.min(getWidth(), getHeight()) * cornerRatio;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
    }
}
