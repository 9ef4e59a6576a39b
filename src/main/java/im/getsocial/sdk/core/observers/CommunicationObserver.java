/*
 * Wraps the subclass's completion and failure handlers in a Runnable handed to Listener.run. The
 * handler then runs at once or is posted to the main looper. It receives the same Communication
 * that was passed in.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.listeners.Listener;

/**
 * Completion and failure callbacks for a Communication, delivered on the thread the constructor
 * flag chooses.
 */
public abstract class CommunicationObserver extends Listener {

    public CommunicationObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void onComplete(Communication communication);

    protected abstract void onFailure(Communication communication);

    /**
     * Callers go through these public methods rather than the protected handlers, so the thread
     * choice is applied.
     */
    public void callOnComplete(final Communication communication) {
        run(new Runnable() {
            @Override
            public void run() {
                onComplete(communication);
            }
        });
    }

    public void callOnFailure(final Communication communication) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(communication);
            }
        });
    }
}
