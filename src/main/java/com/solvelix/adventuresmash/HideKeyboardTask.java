/*
 * Hides the soft keyboard for a NativeView's edit text and briefly locks the field: it is
 * disabled, made unclickable and unfocusable, and EnableFieldTask restores it 250 ms later.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTask implements Runnable {

    final NativeView owner;
    final Activity activity;

    HideKeyboardTask(NativeView nativeView, Activity activity1) {
        super();
        this.owner = nativeView;
        this.activity = activity1;
    }

    @Override  public void run() {
        // Clears any pending show request first, even when the view is destroyed or has no edit
        // text.
        this.owner.dirtyLayout = false;
        if (!this.owner.destroyed && this.owner.editText != null) {
            InputMethodManager inputService = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputService.hideSoftInputFromWindow(this.owner.editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            this.owner.editText.setEnabled(false);
            this.owner.editText.setClickable(false);
            this.owner.editText.setFocusable(false);
            this.owner.editText.postDelayed(new EnableFieldTask(this), 250L);
        }
    }
}
