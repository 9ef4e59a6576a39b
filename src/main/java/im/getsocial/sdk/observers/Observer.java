package im.getsocial.sdk.observers;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the observers: run() calls the callback on the main thread when usingMainThread is set,
 * else on the caller's thread.
 */
public abstract class Observer {
    private static Handler mainHandler;

    private final boolean usingMainThread;

    public Observer(boolean usingMainThread) {
        this.usingMainThread = usingMainThread;
    }

    protected void run(Runnable runnable) {
        if (!usingMainThread || Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        synchronized (Observer.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
