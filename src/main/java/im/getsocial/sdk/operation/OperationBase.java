/*
 * Base for operations: OperationHandler calls prepare and then execute, and the subclass reports
 * through callObserversOnSuccess or callObserversOnFailure, which forward to its observer if one
 * is set.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.OperationObserver;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class OperationBase {
    /**
     * Transient, so Java serialization skips both fields; they are null until prepare runs.
     */
    public transient Session session;
    public transient ThreadPoolExecutor communicator;

    protected abstract void setObserver(OperationObserver observer);

    protected abstract OperationObserver getObserver();

    public abstract void execute();

    public void prepare(Session session, ThreadPoolExecutor communicator) {
        this.session = session;
        this.communicator = communicator;
    }

    /**
     * Only detaches the observer; a running execute is not stopped, but later results reach no
     * callback.
     */
    public void cancel() {
        setObserver(null);
    }

    public void callObserversOnSuccess() {
        if (getObserver() != null)
            getObserver().callOnSuccess(this);
    }

    public void callObserversOnFailure() {
        if (getObserver() != null)
            getObserver().callOnFailure(this);
    }
}
