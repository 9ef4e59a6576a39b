/*
 * Applies one image placement request to a NativeView on the UI thread. The first request that is
 * visible and has non-zero size creates a stretch-to-fit ImageView and adds it to the owner's
 * parent layout. Later requests move it, change its visibility or swap its picture, each only when
 * the value differs from what the owner last recorded. Nothing happens once the owner is
 * destroyed.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

class ImageViewTask implements Runnable {
    final NativeView owner;
    final boolean visible;
    final float width;
    final float height;
    final int layer;
    final float x;
    final float y;
    final Activity activity;
    final String imagePath;

    ImageViewTask(NativeView nativeView, boolean autoHide, float width, float height, int layer, float x, float y, Activity activity, String imageName) {
        this.owner = nativeView;
        this.visible = autoHide;
        this.width = width;
        this.height = height;
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.activity = activity;
        this.imagePath = imageName;
    }

    @Override
    public void run() {
        if (this.owner.destroyed) {
            return;
        }
        // With no view yet, a hidden or zero-sized request is dropped; for example width 0 and
        // height 40 creates nothing until a later request gives both sizes.
        if (this.owner.imageView != null || (this.visible && this.width != 0.0f && this.height != 0.0f)) {
            // The parent is looked up once and cached on the owner, so the layer argument only
            // counts on the first request that gets this far.
            if (this.owner.parentLayout == null) {
                this.owner.parentLayout = FieldRegistry.getParentView(this.layer);
            }
            Rect bounds = this.owner.computeBounds(this.owner.parentLayout, this.x, this.y, this.width, this.height);
            boolean needsRefresh = false;
            if (this.owner.imageView == null) {
                this.owner.imageView = new ImageView(this.activity);
                this.owner.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                needsRefresh = true;
                this.owner.imageView.setLayoutParams(new OverlayView.AbsoluteLayoutParams(bounds.left, bounds.top, bounds.width(), bounds.height()));
                this.owner.parentLayout.addView(this.owner.imageView);
            } else {
                needsRefresh = this.owner.applyBounds(this.owner.imageView, bounds);
            }
            if (this.visible != this.owner.visible) {
                this.owner.visible = this.visible;
                this.owner.imageView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            }
            if (!this.imagePath.equals(this.owner.imageName)) {
                // The name is recorded before the asset is read, so an image that fails to load is
                // not retried until a different name is requested.
                this.owner.imageName = this.imagePath;
                try {
                    InputStream stream = this.activity.getAssets().open("monkey/" + this.imagePath);
                    if (stream != null) {
                        try {
                            this.owner.imageView.setImageDrawable(Drawable.createFromStream(stream, ""));
                        } finally {
                            stream.close();
                        }
                    }
                } catch (Exception e) {
                }
            }
            if (needsRefresh) {
                this.owner.imageView.requestLayout();
            }
        }
    }
}
