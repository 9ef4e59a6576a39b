/*
 * Reports a tap on the load-more button by firing LOAD_MORE_COMMENTS on the event bus; whatever
 * listens for that event does the loading.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;

class LoadMoreClickListener implements View.OnClickListener {
    final Activity parent;

    LoadMoreClickListener(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        Bus.getInstance().fireEvent(Event.Type.LOAD_MORE_COMMENTS);
    }
}
