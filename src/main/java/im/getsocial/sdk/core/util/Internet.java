/*
 * init binds once to the application context, records the current state and registers a
 * connectivity broadcast receiver. The receiver compares each broadcast's state with the last one
 * seen and calls a copy of the listener list only when the state changes. Before init, isConnected
 * returns true and no listener is called, because no receiver exists yet.
 */
package im.getsocial.sdk.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks network connectivity. Listeners hear of each change once the SDK is bound to a context;
 * before that the network counts as connected.
 */
public class Internet {

    public interface OnInternetIsConnectedChangedListener {
        void onInternetIsConnectedChanged(boolean isConnected);
    }

    private static final List<OnInternetIsConnectedChangedListener> listeners = new ArrayList<>();
    private static Context context;
    /**
     * Starts true to match isConnected before init. init replaces it with the real state, so the
     * first broadcast is compared against what was actually seen.
     */
    private static boolean lastConnected = true;

    public static synchronized void init(Context appContext) {
        // Later calls return here, so only one receiver is registered.
        if (context != null) {
            return;
        }
        context = appContext.getApplicationContext();
        lastConnected = isConnected();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                boolean connected = isConnected();
                // A broadcast that repeats the last state is ignored. From connected, a drop to
                // false calls the listeners once with false; another false broadcast calls
                // nothing.
                if (connected != lastConnected) {
                    lastConnected = connected;
                    List<OnInternetIsConnectedChangedListener> copy;
                    synchronized (Internet.class) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (OnInternetIsConnectedChangedListener listener : copy) {
                        listener.onInternetIsConnectedChanged(connected);
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static boolean isConnected() {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network counts as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void addOnIsConnectedChangedListener(OnInternetIsConnectedChangedListener listener) {
        listeners.add(listener);
    }
}
