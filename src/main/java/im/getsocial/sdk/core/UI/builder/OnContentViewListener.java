package im.getsocial.sdk.core.UI.builder;

import im.getsocial.sdk.core.UI.ContentView;

/**
 * Receives the screen a builder made.
 */
public interface OnContentViewListener {
    void onContentView(ContentView contentView);
}
