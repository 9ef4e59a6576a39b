package com.solvelix.adventuresmash;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * A web view that sends its back key to the game as event 4 for the owning NativeView's id.
 */
class BackKeyWebView extends WebView {
    final WebViewTask owner;

    BackKeyWebView(WebViewTask webViewTask, Context context) {
        super(context);
        this.owner = webViewTask;
    }

    // Reports the back key to the game instead of letting the web view handle it.
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the web view does not navigate back. Other keys get
        // default handling.
        if (event.getKeyCode() == 4) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                FieldRegistry.queueEvent(this.owner.owner.viewId, 4, "");
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
