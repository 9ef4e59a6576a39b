/*
 * Base for callbacks on an operation's result: OperationBase calls callOnSuccess or callOnFailure,
 * and each wraps the matching abstract method in a Runnable for the inherited run, passing along
 * the operation that finished.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.operation.OperationBase;

public abstract class OperationObserver extends Observer {
    protected abstract void onSuccess(OperationBase operation);

    protected abstract void onFailure(OperationBase operation);

    public OperationObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    public void callOnSuccess(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onSuccess(operation);
            }
        });
    }

    public void callOnFailure(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onFailure(operation);
            }
        });
    }
}
