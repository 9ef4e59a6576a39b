/*
 * Adds a third callback to OperationObserver for operations stored for later instead of sent:
 * QueueableOperation.queue calls callOnQueue after writing the operation to the Queue.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.operation.OperationBase;

public abstract class QueueableOperationObserver extends OperationObserver {
    protected abstract void onQueue(OperationBase operation);

    public QueueableOperationObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    public void callOnQueue(final OperationBase operation) {
        run(new Runnable() {
            @Override
            public void run() {
                onQueue(operation);
            }
        });
    }
}
