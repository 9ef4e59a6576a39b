/*
 * Queues a focus event for the text field, type 1 when it gains focus and 5 when it loses it,
 * carrying the last stored content, unless the view is destroyed.
 */
package com.solvelix.adventuresmash;

import android.view.View;

class FocusChangeListener implements View.OnFocusChangeListener {

    final TextFieldUpdater owner;

    FocusChangeListener(TextFieldUpdater textFieldUpdater) {
        super();
        this.owner = textFieldUpdater;
    }

    @Override  public void onFocusChange(View view, boolean hasFocus) {
        if (!this.owner.owner.destroyed) {
            FieldRegistry.queueEvent(this.owner.owner.viewId, (hasFocus ? 1 : 5), this.owner.owner.content);
        }
    }
}
