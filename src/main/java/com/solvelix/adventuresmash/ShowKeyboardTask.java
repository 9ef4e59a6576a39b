/*
 * Asks for focus and the soft keyboard on a NativeView's edit text when a show request
 * (dirtyLayout) is pending. If TextFieldUpdater deferred creating the edit text (dirtyStyle), it
 * records the request instead, so TextFieldUpdater shows the keyboard once the field exists.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {

    final NativeView owner;
    final Activity activity;

    ShowKeyboardTask(NativeView nativeView, Activity activity1) {
        super();
        this.owner = nativeView;
        this.activity = activity1;
    }

    @Override  public void run() {
        if (!this.owner.destroyed) {
            if (this.owner.editText != null) {
                if (this.owner.dirtyLayout &&
                        this.owner.editText.requestFocus()) {
                    final InputMethodManager inputService = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputService.showSoftInput(this.owner.editText, InputMethodManager.SHOW_IMPLICIT);
                }
            } else if (this.owner.dirtyStyle) {
                this.owner.dirtyLayout = true;
            }
        }
    }
}
