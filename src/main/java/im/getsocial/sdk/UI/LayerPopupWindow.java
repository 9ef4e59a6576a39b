/*
 * Hosts views in a full-size, focusable PopupWindow whose root RelativeLayout receives the views
 * added to this layer. The root sends the back key to GetSocial.handleBackButtonPressed.
 * invalidate shows the popup below the anchor and then resizes it to the anchor's visible display
 * frame, but only when the layer holds at least one view.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import im.getsocial.sdk.GetSocial;

class LayerPopupWindow extends Layer {
    private RelativeLayout root;
    private PopupWindow popupWindow;

    LayerPopupWindow(Activity activity) {
        // The result of handleBackButtonPressed is returned as is, so the back key never reaches
        // the default handling.
        root = new RelativeLayout(activity) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return GetSocial.getInstance().handleBackButtonPressed();
                }

                return super.onKeyDown(keyCode, event);
            }
        };
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The content view must be able to take focus for the root's onKeyDown to receive keys.
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        // Style 0 turns off the popup's window animation.
        popupWindow.setAnimationStyle(0);
        popupWindow.setClippingEnabled(false);
    }

    @Override
    void invalidate(View anchorView) {
        // A layer with no views is never shown.
        if (root.getChildCount() > 0) {
            Rect rect = new Rect();

            anchorView.getWindowVisibleDisplayFrame(rect);

            popupWindow.showAsDropDown(anchorView);
            // The popup is first shown under the anchor and then moved and resized to the visible
            // frame: a frame with top 63 and size 1080x1857 places it at (0, 63) with that size.
            popupWindow.update(rect.left, rect.top, rect.width(), rect.height());
        }
    }

    @Override
    void removeSelf() {
        popupWindow.dismiss();
    }

    @Override
    void addView(View view) {
        root.addView(view);
    }

    @Override
    void addView(View view, int index) {
        root.addView(view, index);
    }

    @Override
    void removeView(View view) {
        root.removeView(view);
    }

    @Override
    int getChildCount() {
        return root.getChildCount();
    }
}
