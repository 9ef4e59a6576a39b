/*
 * Reports user edits: after each change it compares the field's text with the stored content and,
 * only when they differ, stores the new text and queues an event of type 2.
 */
package com.solvelix.adventuresmash;

import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher {

    final TextFieldUpdater owner;

    TextChangeWatcher(TextFieldUpdater textFieldUpdater) {
        this.owner = textFieldUpdater;
    }

    @Override  public void afterTextChanged(Editable editable) {
        String text;
        if (editable == null) {
            text = "";
        } else {
            text = editable.toString();
        }
        // TextFieldUpdater stores content before changing the text itself, so its own edits match
        // here and queue nothing.
        if (!text.equals(this.owner.owner.content)) {
            this.owner.owner.content = text;
            FieldRegistry.queueEvent(this.owner.owner.viewId, 2, text);
        }
    }

    @Override  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
