package im.getsocial.sdk.core.UI.builder;

/**
 * Hears whether a component made its content ready to show, or gave up.
 */
public interface OnContentReadyListener<T> {
    void onContentReady(T callingComponent);

    void onCanceled();
}
