/*
 * EditText that intercepts the back key before the IME sees it; on key up it queues an event of
 * type 4 with empty text.
 */
package com.solvelix.adventuresmash;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class InputEditText extends EditText {

    final TextFieldUpdater owner;

    InputEditText(TextFieldUpdater textFieldUpdater, Context context) {
        super(context);
        this.owner = textFieldUpdater;
    }

    @Override  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean result;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                FieldRegistry.queueEvent(this.owner.owner.viewId, 4, "");
            }
            // Both down and up return true, consuming the back key; other keys take the default
            // path.
            result = true;
        } else {
            result = super.onKeyPreIme(keyCode, event);
        }
        return result;
    }
}
