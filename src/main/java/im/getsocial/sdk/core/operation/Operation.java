/*
 * Base for server actions. A subclass builds its requests in execute() and reports the outcome
 * through callObserversOnSuccess or callObserversOnFailure, which forward it to the single
 * observer. With no observer set, the outcome is dropped.
 */
package im.getsocial.sdk.core.operation;

import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.observers.OperationObserver;

/**
 * One SDK action against the server. execute() sends its requests; the outcome reaches the
 * observer, if one is set.
 */
public abstract class Operation {

    /**
     * Marked transient, so Java serialization and Gson skip it. OperationHandler sets it again
     * before each execute.
     */
    public transient Session session = Session.getInstance();
    private transient OperationObserver observer;

    public abstract void execute();

    public void setObserver(OperationObserver observer) {
        this.observer = observer;
    }

    public OperationObserver getObserver() {
        return observer;
    }

    public void callObserversOnSuccess() {
        if (observer != null) {
            observer.callOnSuccess(this);
        }
    }

    public void callObserversOnFailure() {
        if (observer != null) {
            observer.callOnFailure(this);
        }
    }

    /**
     * Always posts, even from the main thread, so the runnable runs on a later turn of the loop.
     */
    protected void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
