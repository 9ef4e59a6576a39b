/*
 * Tears down a NativeView: it marks the view destroyed, drops any pending keyboard request,
 * detaches each child view it holds from the parent layout and nulls the references.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class RemoveFieldTask implements Runnable {

    final NativeView owner;
    final Activity activity;

    RemoveFieldTask(NativeView nativeView, Activity activity1) {
        super();
        this.owner = nativeView;
        this.activity = activity1;
    }

    @Override  public void run() {
        // Set before anything is detached, so ShowKeyboardTask, EnableFieldTask, HideKeyboardTask,
        // TextFieldUpdater and the focus listener see it when they run later and do nothing.
        this.owner.destroyed = true;
        this.owner.dirtyLayout = false;
        if (this.owner.container != null) {
            // A view with no parent layout is still dropped; only the removeView call is skipped.
            // The same holds for each child below.
            if (this.owner.parentLayout != null) {
                this.owner.parentLayout.removeView(this.owner.container);
            }
            this.owner.container = null;
        }
        if (this.owner.webView != null) {
            if (this.owner.parentLayout != null) {
                this.owner.parentLayout.removeView(this.owner.webView);
            }
            this.owner.webView = null;
        }
        if (this.owner.imageView != null) {
            if (this.owner.parentLayout != null) {
                this.owner.parentLayout.removeView(this.owner.imageView);
            }
            this.owner.imageView = null;
        }
        if (this.owner.textView != null) {
            if (this.owner.parentLayout != null) {
                this.owner.parentLayout.removeView(this.owner.textView);
            }
            this.owner.textView = null;
        }
        if (this.owner.editText != null) {
            // The keyboard is hidden while the edit text is still attached, since its window token
            // is used for the request.
            InputMethodManager inputService = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputService.hideSoftInputFromWindow(this.owner.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (this.owner.parentLayout != null) {
                this.owner.parentLayout.removeView(this.owner.editText);
            }
            this.owner.editText = null;
        }
    }
}
