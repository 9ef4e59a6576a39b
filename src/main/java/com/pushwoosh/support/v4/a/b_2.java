/*
 * Handler bound to a given Looper that calls a() on the held a_2 object for messages whose what is
 * 1, and passes every other message to the default Handler handling.
 */
package com.pushwoosh.support.v4.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class b_2 extends Handler {
    final a_2 a;

    b_2(a_2 outer, Looper looper) {
        super(looper);
        this.a = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                this.a.a();
                break;
            default:
                super.handleMessage(msg);
        }

    }
}
