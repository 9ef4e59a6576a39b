package im.getsocial.sdk.core.listeners;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the SDK's callbacks. The constructor flag chooses delivery on the main thread; otherwise
 * callbacks run on the thread that reports them.
 */
public abstract class Listener {

    private final boolean listenOnMainThread;

    public Listener(boolean listenOnMainThread) {
        this.listenOnMainThread = listenOnMainThread;
    }

    public boolean isListenOnMainThread() {
        return listenOnMainThread;
    }

    protected void run(Runnable runnable) {
        if (listenOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }
}
