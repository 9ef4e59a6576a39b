/*
 * Base for callbacks on how a Communication ended: subclasses implement onComplete and onFailure,
 * while callers use callOnComplete and callOnFailure.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.communication.Communication;

public abstract class CommunicationObserver extends Observer {
    protected abstract void onComplete(Communication communication);

    protected abstract void onFailure(Communication communication);

    public CommunicationObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    /**
     * Wraps the callback in a Runnable for the inherited run, leaving the choice of thread to the
     * base class; callOnFailure works the same way.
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
