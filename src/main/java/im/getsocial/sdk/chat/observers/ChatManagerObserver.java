/*
 * callOnNotification wraps onNotification in a Runnable given to Listener.run, and the main-thread
 * flag goes to the Listener constructor.
 */
package im.getsocial.sdk.chat.observers;

import im.getsocial.sdk.core.listeners.Listener;

/**
 * Receives the chat manager's named notifications with their arguments.
 */
public abstract class ChatManagerObserver extends Listener {

    public ChatManagerObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void onNotification(String notificationName, Object... argument);

    /**
     * The name and arguments are captured as final, so the Runnable can use them whenever run
     * executes it.
     */
    public void callOnNotification(final String notificationName, final Object... argument) {
        run(new Runnable() {
            @Override
            public void run() {
                onNotification(notificationName, argument);
            }
        });
    }
}
