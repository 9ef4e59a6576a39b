/*
 * Applies one snapshot of text field settings to a NativeView's edit text. If no edit text exists
 * yet and the field is hidden or has an x or y of exactly 0, it only records the request:
 * dirtyStyle is set, and any new text is parked in url with dirtyFlag. Otherwise the first run
 * creates an InputEditText, wires up TextChangeWatcher, EditorActionListener and
 * FocusChangeListener, and adds it to the parent layout. Each run then compares its values with
 * those cached on NativeView and changes only what differs.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TextFieldUpdater implements Runnable {

    final NativeView owner;
    final boolean visible;
    final float x;
    final float y;
    final boolean resetText;
    final String pendingText;
    /**
     * Used as the parent view id when the parent layout is first resolved.
     */
    final int fontLayer;
    final float width;
    final float height;
    final String fontName;
    final float textSize;
    /**
     * True selects the multi-line setup in run, false the one-line setup.
     */
    final boolean singleLine;
    final int textColor;
    final boolean transparentBackground;
    /**
     * Cached on NativeView as ready, which EnableFieldTask also reads.
     */
    final boolean disabled;
    final Activity activity;

    TextFieldUpdater(NativeView nativeView, boolean visible, float x1, float y1, boolean resetText,
                     String text, int nativeViewType, float width1, float height1, Activity activity1,
                     String fontName, float textSize, boolean singleLine, int color, boolean transparent, boolean disabled) {
        super();
        this.owner = nativeView;
        this.visible = visible;
        this.x = x1;
        this.y = y1;
        this.resetText = resetText;
        this.pendingText = text;
        this.fontLayer = nativeViewType;
        this.width = width1;
        this.height = height1;
        this.activity = activity1;
        this.fontName = fontName;
        this.textSize = textSize;
        this.singleLine = singleLine;
        this.textColor = color;
        this.transparentBackground = transparent;
        this.disabled = disabled;
    }

    @Override
    public void run() {
        if (!owner.destroyed) {
            // Example: a visible field with x 0 and y 40 still defers, because x is 0. Once an
            // edit text exists, updates always take the second branch.
            if (owner.editText == null && (!visible || x == 0.0f || y == 0.0f)) {
                owner.dirtyStyle = true;
                if (resetText) {
                    owner.dirtyFlag = true;
                    owner.url = pendingText;
                }
            } else {
                boolean updatedBounds;
                boolean createdView;

                // Resolved only once; later runs keep that layout even with a different parent id.
                if (owner.parentLayout == null) {
                    owner.parentLayout = FieldRegistry.getParentView(fontLayer);
                }
                Rect bounds = owner.computeBounds(owner.parentLayout, width, height, x, y);
                if (owner.editText == null) {
                    owner.dirtyStyle = false;
                    owner.editText = new InputEditText(this, activity);
                    // Text parked while deferred goes in before the TextChangeWatcher is attached,
                    // so it queues no event.
                    if (owner.dirtyFlag) {
                        owner.content = owner.url;
                        owner.url = "";
                        owner.dirtyFlag = false;
                        if (owner.content.length() > 0) {
                            owner.editText.append(owner.content);
                        }
                    }
                    owner.editText.addTextChangedListener(new TextChangeWatcher(this));
                    owner.editText.setOnEditorActionListener(new EditorActionListener(this));
                    owner.editText.setOnFocusChangeListener(new FocusChangeListener(this));
                    owner.editText.setLayoutParams(new OverlayView.AbsoluteLayoutParams(bounds.left, bounds.top, bounds.width(), bounds.height()));
                    owner.editText.setPadding(0, 0, 0, 0);
                    owner.parentLayout.addView(owner.editText);
                    createdView = true;
                    updatedBounds = true;
                } else {
                    // The result decides whether requestLayout runs at the end.
                    updatedBounds = owner.applyBounds(owner.editText, bounds);
                    createdView = false;
                }
                // The font is reloaded from the monkey asset folder only when the name differs
                // from the cached one; an empty name is cached but leaves the typeface unchanged.
                if (fontName != owner.fontName) {
                    owner.fontName = fontName;
                    if (fontName != "") {
                        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "monkey/" + fontName);
                        if (typeface != null) {
                            owner.editText.setTypeface(typeface);
                        }
                    }
                }
                if (textSize != owner.textSize) {
                    owner.textSize = textSize;
                    // The size is given in pixels.
                    owner.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
                // Runs on creation or when the flag changes; on a new view the long-click and
                // one-line calls are skipped, so only the input type and, for true, the line
                // settings are applied.
                if (createdView || singleLine != owner.interactive) {
                    owner.interactive = singleLine;
                    if (singleLine) {
                        owner.editText.setMaxLines(1000);
                        owner.editText.setSingleLine(false);
                        int inputType = 147457;
                        owner.editText.setInputType(inputType);
                        if (!createdView) {
                            owner.editText.setLongClickable(true);
                        }
                    } else {
                        if (!createdView) {
                            owner.editText.setMaxLines(1);
                            owner.editText.setSingleLine(true);
                        }
                        owner.editText.setInputType(524321);
                        owner.editText.setLongClickable(false);
                    }
                }
                // Color, background and enabled state are applied only on visible runs; their
                // caches stay untouched while the field is hidden, so the next visible run applies
                // them.
                if (visible) {
                    if (textColor != owner.textColor) {
                        owner.textColor = textColor;
                        owner.editText.setTextColor(-16777216 + textColor);
                    }
                    // Transparency is applied only on the run that creates the view; later changes
                    // to it have no effect.
                    if (createdView && transparentBackground) {
                        owner.editText.setBackgroundColor(0);
                    }
                    if (disabled != owner.ready) {
                        owner.ready = disabled;
                        owner.editText.setEnabled(!disabled);
                    }
                }
                // Hiding an existing field also hides the soft keyboard; a newly created one skips
                // this.
                if (visible != owner.visible) {
                    owner.visible = visible;
                    if (visible) {
                        owner.editText.setVisibility(View.VISIBLE);
                    } else {
                        owner.editText.setVisibility(View.INVISIBLE);
                        if (!createdView) {
                            InputMethodManager inputMethodService = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodService.hideSoftInputFromWindow(owner.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                // Content is set before each text change so TextChangeWatcher sees matching text
                // and queues nothing. Example: pending "abc" with content "ab" clears the text,
                // then appends "abc"; an empty pending text just clears it.
                if (resetText && !pendingText.equals(owner.content)) {
                    owner.content = "";
                    owner.editText.setText("");
                    if (pendingText.length() > 0) {
                        owner.content = pendingText;
                        owner.editText.append(pendingText);
                    }
                }
                // Serves a show request left by ShowKeyboardTask while the field did not exist;
                // the flag is cleared first so it fires once.
                if (owner.dirtyLayout) {
                    owner.dirtyLayout = false;
                    if (owner.editText.requestFocus()) {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(owner.editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                if (updatedBounds) {
                    owner.editText.requestLayout();
                }
            }
        }
    }
}
