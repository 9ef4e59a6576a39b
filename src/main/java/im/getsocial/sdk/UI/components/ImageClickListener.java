/*
 * Makes a tap on the activity image act exactly like a tap on its call-to-action button.
 */
package im.getsocial.sdk.UI.components;

import android.view.View;

class ImageClickListener implements View.OnClickListener {
    final Activity parent;

    ImageClickListener(Activity parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        this.parent.button.performClick();
    }
}
