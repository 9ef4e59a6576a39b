/*
 * Subclasses implement the two protected handlers, while callers use the public callOn methods.
 * Each of those wraps its handler in a Runnable given to Listener.run, along with the main-thread
 * flag passed to the Listener constructor.
 */
package im.getsocial.sdk.chat.observers;

import im.getsocial.sdk.core.listeners.Listener;

/**
 * Outcome of one chat request: the results it produced, or an error message.
 */
public abstract class ChatGeneralObserver extends Listener {

    public ChatGeneralObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void onSuccess(Object... result);

    protected abstract void onFailure(String error);

    /**
     * The varargs array is captured as final and passed on unchanged, so the handler receives the
     * same results in the same order.
     */
    public void callOnSuccess(final Object... result) {
        run(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public void callOnFailure(final String error) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(error);
            }
        });
    }
}
