package im.getsocial.sdk.util;

import im.getsocial.sdk.core.util.Log;

/**
 * A reentrant lock whose ownership can be handed to another thread: the new owner works under the
 * lock while the other threads wait, and any thread may release the holds taken.
 */
public class TransferableLock {
    private Thread owner;
    private int holds;

    public synchronized void lock(String reason) {
        Thread current = Thread.currentThread();
        while (owner != null && owner != current) {
            try {
                wait();
            } catch (InterruptedException e) {
                Log.w("TransferableLock", e, "Interrupted waiting for %s", reason);
            }
        }
        owner = current;
        holds++;
    }

    public synchronized void unlock(String reason) {
        if (holds > 0 && --holds == 0) {
            owner = null;
            notifyAll();
        }
    }

    public synchronized void transfer(Thread thread) {
        owner = thread;
        notifyAll();
    }
}
