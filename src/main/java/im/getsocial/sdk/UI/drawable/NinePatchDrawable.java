package im.getsocial.sdk.UI.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import im.getsocial.sdk.Utilities;

/**
 * A stretchable background made from a configured nine-patch image (a .9.png as drawn, with its
 * one-pixel marker border): the top and left markers give the stretchable middle, the bottom and
 * right markers the content area, kept as paddings in image pixels.
 */
public class NinePatchDrawable extends Drawable {
    public final Rect paddings = new Rect();

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int stretchLeft, stretchRight, stretchTop, stretchBottom;

    private NinePatchDrawable(Bitmap image) {
        bitmap = Bitmap.createBitmap(image, 1, 1, image.getWidth() - 2, image.getHeight() - 2);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] top = markers(image, true, 0), left = markers(image, false, 0);
        int[] bottom = markers(image, true, image.getHeight() - 1), right = markers(image, false, image.getWidth() - 1);
        stretchLeft = top == null ? 0 : top[0];
        stretchRight = top == null ? w : top[1];
        stretchTop = left == null ? 0 : left[0];
        stretchBottom = left == null ? h : left[1];
        paddings.set(bottom == null ? 0 : bottom[0], right == null ? 0 : right[0], bottom == null ? 0 : w - bottom[1], right == null ? 0 : h - right[1]);
    }

    private NinePatchDrawable(Bitmap image, Rect insets) {
        bitmap = image;
        stretchLeft = insets.left;
        stretchRight = image.getWidth() - insets.right;
        stretchTop = insets.top;
        stretchBottom = image.getHeight() - insets.bottom;
    }

    /**
     * A plain image whose edges, as wide as the insets, keep their size while the middle stretches.
     */
    public static NinePatchDrawable create(Bitmap image, Rect insets) {
        return new NinePatchDrawable(image, insets);
    }

    /**
     * The first and last+1 marked pixel of a border row (horizontal) or column, in inner-image
     * coordinates; null when none is marked.
     */
    private static int[] markers(Bitmap image, boolean horizontal, int line) {
        int length = horizontal ? image.getWidth() : image.getHeight();
        int first = -1, last = -1;
        for (int i = 1; i < length - 1; i++) {
            int pixel = horizontal ? image.getPixel(i, line) : image.getPixel(line, i);
            if (pixel == 0xFF000000) {
                if (first < 0) {
                    first = i - 1;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }

    /**
     * Null when the configured image is missing or too small to carry the border.
     */
    public static NinePatchDrawable createFromAsset(Resources resources, String name) {
        Bitmap image = Utilities.getConfiguration().getBitmap(name);
        return image == null || image.getWidth() < 3 || image.getHeight() < 3 ? null : new NinePatchDrawable(image);
    }

    @Override
    public boolean getPadding(Rect padding) {
        padding.set(paddings);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int[] sx = {0, stretchLeft, stretchRight, bitmap.getWidth()};
        int[] sy = {0, stretchTop, stretchBottom, bitmap.getHeight()};
        int[] dx = {bounds.left, bounds.left + stretchLeft, bounds.right - (bitmap.getWidth() - stretchRight), bounds.right};
        int[] dy = {bounds.top, bounds.top + stretchTop, bounds.bottom - (bitmap.getHeight() - stretchBottom), bounds.bottom};
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                if (sx[i + 1] > sx[i] && sy[j + 1] > sy[j] && dx[i + 1] > dx[i] && dy[j + 1] > dy[j]) {
                    canvas.drawBitmap(bitmap, new Rect(sx[i], sy[j], sx[i + 1], sy[j + 1]), new Rect(dx[i], dy[j], dx[i + 1], dy[j + 1]), paint);
                }
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
