package im.getsocial.sdk.operation;

import im.getsocial.sdk.observers.OperationObserver;

/**
 * An operation that runs once when sent and reports to one OperationObserver.
 */
public abstract class Operation extends OperationBase {
    protected transient OperationObserver observer;

    @Override
    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    @Override
    protected OperationObserver getObserver() {
        return observer;
    }
}
