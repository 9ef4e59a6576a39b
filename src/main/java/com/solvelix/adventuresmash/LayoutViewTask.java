/*
 * Creates or moves the owner's OverlayView container on the UI thread. Unlike the image, text and
 * web tasks it has no visibility or size check, so its first run always builds and attaches the
 * container, even for an empty rectangle.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.graphics.Rect;

class LayoutViewTask implements Runnable {
	final NativeView owner;
	final float x;
	final float y;
	final float width;
	final float height;
	final Activity activity;

	LayoutViewTask(NativeView nativeView, float x, float y, float width, float height, Activity activity) {
		this.owner = nativeView;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!this.owner.destroyed) {
			if (this.owner.parentLayout == null) {
				// Layer -1 is used here, and the result is cached in the same parentLayout field
				// that the owner's other views read.
				this.owner.parentLayout = FieldRegistry.getParentView(-1);
			}
			Rect bounds = this.owner.computeBounds(this.owner.parentLayout, this.x, this.y, this.width, this.height);
			boolean needsRefresh = false;
			if (this.owner.container == null) {
				this.owner.container = new OverlayView(this.activity);
				needsRefresh = true;
				this.owner.container.setLayoutParams(new OverlayView.AbsoluteLayoutParams(bounds.left, bounds.top, bounds.width(), bounds.height()));
				this.owner.parentLayout.addView(this.owner.container);
			} else {
				// Widget is requested only when the container was just created or its bounds
				// changed.
				needsRefresh = this.owner.applyBounds(this.owner.container, bounds);
			}
			if (needsRefresh) {
				this.owner.container.requestLayout();
			}
		}
	}
}
