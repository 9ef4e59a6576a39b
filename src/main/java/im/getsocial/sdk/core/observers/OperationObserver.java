/*
 * Routes an operation's success or failure to the subclass handlers through Listener.run, which
 * runs them at once or posts them to the main looper. Operation passes itself in, so a handler can
 * read the operation's result fields.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.listeners.Listener;
import im.getsocial.sdk.core.operation.Operation;

/**
 * Success and failure callbacks for an Operation.
 */
public abstract class OperationObserver extends Listener {

    public OperationObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void onSuccess(Operation operation);

    protected abstract void onFailure(Operation operation);

    public void callOnSuccess(final Operation operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onSuccess(operation);
            }
        });
    }

    public void callOnFailure(final Operation operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(operation);
            }
        });
    }
}
