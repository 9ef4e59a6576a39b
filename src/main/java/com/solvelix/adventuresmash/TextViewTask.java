/*
 * Applies one text label request to a NativeView on the UI thread. The first visible request with
 * non-zero size creates a TextView, sets its line mode and adds it to the owner's parent layout.
 * Every later request moves it and then updates font, size, colour, gravity, text and visibility,
 * each only when it differs from the value recorded on the owner. Destroyed owners are skipped.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

class TextViewTask implements Runnable {
    final NativeView owner;
    final boolean visible;
    final float width;
    final float height;
    final int layer;
    final float x;
    final float y;
    final Activity activity;
    final boolean multiline;
    final String fontName;
    final float textSize;
    final int textColor;
    final int gravity;
    final String text;

    TextViewTask(NativeView nativeView, boolean autoHide, float width, float height, int layer, float x, float y, Activity activity, boolean wordWrap, String fontName, float textSize, int textColor, int gravity, String textValue) {
        this.owner = nativeView;
        this.visible = autoHide;
        this.width = width;
        this.height = height;
        this.layer = layer;
        this.x = x;
        this.y = y;
        this.activity = activity;
        this.multiline = wordWrap;
        this.fontName = fontName;
        this.textSize = textSize;
        this.textColor = textColor;
        this.gravity = gravity;
        this.text = textValue;
    }

    @Override
    public void run() {
        if (this.owner.destroyed) {
            return;
        }
        // Without a view, hidden or zero-sized requests are dropped; once the view exists it keeps
        // updating even while hidden.
        if (this.owner.textView != null || (this.visible && this.width != 0.0f && this.height != 0.0f)) {
            if (this.owner.parentLayout == null) {
                // Cached on the owner, so only the first request's layer picks the parent.
                this.owner.parentLayout = FieldRegistry.getParentView(this.layer);
            }
            Rect bounds = this.owner.computeBounds(this.owner.parentLayout, this.x, this.y, this.width, this.height);
            boolean needsRefresh = false;
            if (this.owner.textView == null) {
                this.owner.textView = new TextView(this.activity);
                this.owner.textView.setLayoutParams(new OverlayView.AbsoluteLayoutParams(bounds.left, bounds.top, bounds.width(), bounds.height()));
                // Line mode is set only at creation; a later request with a different wordWrap
                // does not change it.
                if (this.multiline) {
                    this.owner.textView.setMaxLines(1000);
                    this.owner.textView.setSingleLine(false);
                } else {
                    this.owner.textView.setMaxLines(1);
                    this.owner.textView.setSingleLine(true);
                }
                this.owner.parentLayout.addView(this.owner.textView);
                needsRefresh = true;
            } else {
                needsRefresh = this.owner.applyBounds(this.owner.textView, bounds);
            }
            if (this.fontName != this.owner.fontName) {
                this.owner.fontName = this.fontName;
                if (this.fontName != "") {
                    // Fonts are read from the monkey folder of the app's assets, and the new name
                    // is already recorded even if no typeface ends up set.
                    Typeface typeface = Typeface.createFromAsset(this.activity.getAssets(), "monkey/" + this.fontName);
                    if (typeface != null) {
                        this.owner.textView.setTypeface(typeface);
                    }
                }
            }
            if (this.textSize != this.owner.textSize) {
                this.owner.textSize = this.textSize;
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is in raw pixels rather than
                // scaled units.
                this.owner.textView.setTextSize(0, this.textSize);
            }
            if (this.textColor != this.owner.textColor) {
                // Example: 16711680 becomes 0xFFFF0000, opaque red.
                this.owner.textColor = this.textColor;
                // Adds a fully opaque alpha to the RGB colour.
                this.owner.textView.setTextColor(-16777216 + this.textColor);
            }
            if (this.gravity != this.owner.gravity) {
                this.owner.gravity = this.gravity;
                // Maps the alignment code to android.view.Gravity flags.
                switch (this.gravity) {
                    // Code 0 is centre, 1 is left and 2 is right (both vertically centred), 3 is
                    // top and 4 is bottom (both horizontally centred), 5 is top left, 6 top right,
                    // 7 bottom left and 8 bottom right. Any other code keeps the previous gravity
                    // but is still recorded.
                    case 0:
                        this.owner.textView.setGravity(17);
                        break;
                    case 1:
                        this.owner.textView.setGravity(19);
                        break;
                    case 2:
                        this.owner.textView.setGravity(21);
                        break;
                    case 3:
                        this.owner.textView.setGravity(49);
                        break;
                    case 4:
                        this.owner.textView.setGravity(81);
                        break;
                    case 5:
                        this.owner.textView.setGravity(51);
                        break;
                    case 6:
                        this.owner.textView.setGravity(53);
                        break;
                    case 7:
                        this.owner.textView.setGravity(83);
                        break;
                    case 8:
                        this.owner.textView.setGravity(85);
                        break;
                }
            }
            if (!this.text.equals(this.owner.content)) {
                this.owner.content = this.text;
                this.owner.textView.setText(this.text);
            }
            // Visibility is applied after the content and uses the owner-wide flag, so it compares
            // against the last change made by any view kind.
            if (this.visible != this.owner.visible) {
                this.owner.visible = this.visible;
                this.owner.textView.setVisibility(this.visible ? View.VISIBLE : View.INVISIBLE);
            }
            // Widget is requested only when the view was just created or its bounds changed.
            if (needsRefresh) {
                this.owner.textView.requestLayout();
            }
        }
    }
}
