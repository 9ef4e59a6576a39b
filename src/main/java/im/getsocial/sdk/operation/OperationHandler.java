/*
 * Runs operations one at a time on a single background worker thread and gives each a shared pool
 * of communicator threads. The worker started by the constructor blocks until setContext supplies
 * a Context, then creates the Cache and Queue, builds the pool sized by the current network and
 * registers for connectivity changes to resize it. After that it loops forever, taking the oldest
 * operation that sendOperation added to the pending list and running it through execute.
 * Operations sent before setContext wait in the list until the worker is ready.
 */
package im.getsocial.sdk.operation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperationHandler implements Internet.OnInternetIsConnectedChangedListener {
    private static final String LOG_TAG = "OperationHandler";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built handler.
     */
    private static volatile OperationHandler singleton;

    ThreadPoolExecutor communicator;
    Context context;
    /**
     * Records that setContext already ran, so the worker skips waiting if the notify came before
     * it began to wait.
     */
    AtomicBoolean hasContext = new AtomicBoolean();
    private Session session = Session.getInstance();

    /**
     * Operations waiting for the worker, in the order sendOperation added them; guarded by its own
     * monitor.
     */
    ArrayList<OperationBase> pending = new ArrayList<>();

    public static OperationHandler getInstance() {
        if (singleton == null) {
            synchronized (GetSocial.class) {
                if (singleton == null) {
                    singleton = new OperationHandler();
                }
            }
        }

        return singleton;
    }

    public OperationHandler() {
        new Thread() {
            @Override
            public void run() {
                setName("GetSocial OperationHandler");

                synchronized (hasContext) {
                    if (!hasContext.get()) {
                        try {
                            hasContext.wait();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                // Built on the worker once the Context is known; building the Queue also registers
                // its connectivity and entity listeners.
                Cache.getInstance(context);
                Queue.getInstance(context);

                // Pool size comes from calculateCorePoolSize: 4 threads on connected Wi-Fi, 2
                // otherwise.
                communicator = (ThreadPoolExecutor)Executors.newFixedThreadPool(calculateCorePoolSize(), new ThreadFactory() {
                    private int counter = 0;
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable);
                        thread.setName("GetSocial Communicator-" + counter++);

                        return thread;
                    }
                });

                // Registered only after communicator exists, because the listener resizes it.
                Internet.addOnIsConnectedChangedListener(OperationHandler.this);

                for (; ;) {
                    OperationBase operation;

                    synchronized (pending) {
                        if (pending.size() == 0) {
                            try {
                                pending.wait();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }

                        // Takes the oldest entry, so operations run first in, first out; execute
                        // then runs outside the lock so senders are not blocked meanwhile.
                        operation = pending.remove(0);
                    }

                    execute(operation);
                }
            }
        }.start();
    }

    public void setContext(Context context) {
        // The cache is made here, before the game's authentication (run on the session's own
        // thread, not this worker's) can store its answer in it: a fast server answered before the
        // worker had made it, and the authentication failed holding the session's lock.
        Cache.getInstance(context);
        synchronized (hasContext) {
            this.context = context;

            hasContext.set(true);
            hasContext.notify();
        }
    }

    public void sendOperation(OperationBase operation) {
        synchronized (pending) {
            pending.add(operation);
            pending.notify();
        }
    }

    public void execute(OperationBase operation) {
        // Supplies the session and pool that the operation's execute can use; both fields are null
        // before this.
        operation.prepare(session, communicator);
        operation.execute();
    }

    @Override
    public void onInternetIsConnectedChanged(boolean isConnected) {
        int size = calculateCorePoolSize();
        // ThreadPoolExecutor does not allow the core size above the maximum, so the order follows
        // the direction: going from 2 to 4 raises the maximum first, going from 4 to 2 lowers the
        // core first.
        if (size > communicator.getMaximumPoolSize()) {
            communicator.setMaximumPoolSize(size);
            communicator.setCorePoolSize(size);
        } else {
            communicator.setCorePoolSize(size);
            communicator.setMaximumPoolSize(size);
        }
    }

    final int calculateCorePoolSize() {
        // Starts at 2 and adds 2 when the active network is connected Wi-Fi; mobile, other types
        // or no connection keep 2.
        int threads = 2;

        NetworkInfo info = Internet.getActiveNetworkInfo();

        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    threads += 2;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    break;
            }
        }

        Log.v(LOG_TAG, "Communication pool size: " + threads);

        return threads;
    }
}
