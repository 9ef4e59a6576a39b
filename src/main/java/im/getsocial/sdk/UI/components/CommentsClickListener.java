/*
 * Opens the full activity screen when the comments count is tapped, passing true as the third
 * argument where a tap on the row itself passes false. Without an internet connection it shows the
 * no-connection error instead.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.util.Internet;

class CommentsClickListener implements View.OnClickListener {
    final Activity parent;
    final ContentView contentView;

    CommentsClickListener(Activity parent, ContentView contentView) {
        this.parent = parent;
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        if (!Internet.isConnected()) {
            ErrorManager.error(this.parent.getContext(), ErrorManager.Error.NoInternetConnection);
        } else {
            contentView.next(new im.getsocial.sdk.UI.content.Activity(this.parent.getContext(), this.parent.activity, true));
        }
    }
}
