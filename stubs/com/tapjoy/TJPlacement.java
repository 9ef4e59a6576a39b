// Stand-in for the Tapjoy SDK's TJPlacement: no content is ever available, so a request fails, and
// showing ends at once with the content dismissed.
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    final String name;
    final TJPlacementListener listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public void requestContent() {
        if (listener != null) {
            listener.onRequestFailure(this, new TJError(0, "No content available"));
        }
    }

    public void showContent() {
        if (listener != null) {
            listener.onContentDismiss(this);
        }
    }
}
