/*
 * Pushes the full activity screen onto the content view when the row itself is tapped, with false
 * as the third argument.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.UI.ContentView;

/**
 * Listener for View.OnClickListener class. If comment view behavior is disabled open activity
 */
class ContentClickListener implements View.OnClickListener {
    final Activity parent;
    final ContentView contentView;

    ContentClickListener(Activity parent, ContentView contentView) {
        this.parent = parent;
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        // Skipped while the comments-view behaviour is on. Unlike the comments tap, there is no
        // connectivity check here.
        if (!this.parent.commentsViewBehaviour) {
            contentView.next(new im.getsocial.sdk.UI.content.Activity(this.parent.getContext(), this.parent.activity, false));
        }
    }
}
