package im.getsocial.sdk.UI;

import android.view.View;

/**
 * Where the SDK's screen is shown: a view over the activity, a dialog or a popup window. It holds
 * the screen shown in it and the views added to it.
 */
abstract class Layer {
    private Screen screen;

    Screen getScreen() {
        return screen;
    }

    void setScreen(Screen screen) {
        this.screen = screen;
    }

    /**
     * Takes the shown screen out and removes the layer, when its activity is replaced.
     */
    void dispose() {
        if (screen != null) {
            removeView(screen.root);
            screen = null;
        }
        removeSelf();
    }

    abstract void invalidate(View anchorView);

    abstract void removeSelf();

    abstract void addView(View view);

    abstract void addView(View view, int index);

    abstract void removeView(View view);

    abstract int getChildCount();
}
