/*
 * Handles editor actions on an InputEditText: on a submit it copies the field's text into the
 * owning NativeView's content and queues an event of type 3 through FieldRegistry.
 */
package com.solvelix.adventuresmash;

import android.view.KeyEvent;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final TextFieldUpdater owner;

    EditorActionListener(TextFieldUpdater textFieldUpdater) {
        super();
        this.owner = textFieldUpdater;
    }

    @Override  public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        boolean result = false;
        // A null event means an IME action; only the five listed codes submit, and any other code
        // returns false.
        if (event == null) {
            if (action == 6 ||
                    action == 2 ||
                    action == 4 ||
                    action == 3 ||
                    action == 5) {
                this.owner.owner.content = textView.getText().toString();
                FieldRegistry.queueEvent(this.owner.owner.viewId, 3, this.owner.owner.content);
                result = true;
            }
        } else if (action == 0) {
            // A key event with action 0 queues only on key down, but both down and up are
            // consumed.
            if (event.getAction() == 0) {
                this.owner.owner.content = textView.getText().toString();
                FieldRegistry.queueEvent(this.owner.owner.viewId, 3, this.owner.owner.content);
            }
            result = true;
        }
        return result;
    }
}
