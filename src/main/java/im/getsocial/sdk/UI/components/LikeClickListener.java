/*
 * Toggles the like state of the bound activity when the like icon is tapped, or shows the
 * no-connection error when offline.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.util.Internet;

class LikeClickListener implements View.OnClickListener {
    final Activity parent;

    LikeClickListener(Activity parent) {
        this.parent = parent;
    }


    @Override
    public void onClick(View v) {
        if (!Internet.isConnected()) {
            ErrorManager.error(this.parent.getContext(), ErrorManager.Error.NoInternetConnection);
        } else {
            this.parent.activity.toggleLike(this.parent.getContext());
        }
    }
}
