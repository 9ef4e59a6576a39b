/*
 * Adds a RelativeLayout that fills the activity's content area and holds this layer's views. Its
 * size changes update the static window size in Screen and ask the controller to lay out all
 * layers again. invalidate and removeSelf do nothing, so the root stays in the activity.
 */
package im.getsocial.sdk.UI;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import im.getsocial.sdk.GetSocial;

class LayerView extends Layer {
    /**
     * This is the nested RelativeLayout below, not the Android widget, so that size changes reach
     * onSizeChanged.
     */
    RelativeLayout root;

    LayerView(Activity activity) {
        root = new RelativeLayout(activity);
        // A ViewGroup skips drawing by default; this keeps drawing on for the root.
        root.setWillNotDraw(false);
        // The root is added over the existing content and fills the whole content area.
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Intentionally empty: this layer needs no repositioning.
     */
    @Override
    void invalidate(View anchorView) {
    }

    @Override
    void removeSelf() {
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

    /**
     * Shares its name with the Android widget it extends, so the root field uses this type.
     */
    class RelativeLayout extends android.widget.RelativeLayout {
        public RelativeLayout(Context context) { super(context); }

        /**
         * Every size change of the root, the window's size, sizes the screens built from then on
         * and asks the controller to lay out all layers again.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            Screen.windowWidth = w;
            Screen.windowHeight = h;
            GetSocial.getController().invalidateLayers(this);
        }
    }
}
