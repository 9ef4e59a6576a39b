/*
 * Restores an edit text 250 ms after HideKeyboardTask disabled it, unless the NativeView has been
 * destroyed in the meantime.
 */
package com.solvelix.adventuresmash;

class EnableFieldTask implements Runnable {

    final HideKeyboardTask owner;

    EnableFieldTask(HideKeyboardTask hideKeyboardTask) {
        super();
        this.owner = hideKeyboardTask;
    }

    @Override  public void run() {
        if (!this.owner.owner.destroyed) {
            // owner.ready holds the last disabled flag from TextFieldUpdater, so a disabled field
            // stays disabled.
            if (!this.owner.owner.ready) {
                this.owner.owner.editText.setEnabled(true);
            }
            this.owner.owner.editText.setClickable(true);
            this.owner.owner.editText.setFocusable(true);
            this.owner.owner.editText.setFocusableInTouchMode(true);
        }
    }
}
