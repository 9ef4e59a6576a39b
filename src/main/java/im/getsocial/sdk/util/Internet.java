/*
 * Watches network connectivity through a static connected flag and a listener list: onResume
 * stores the application context, takes a reading and registers a connectivity broadcast receiver,
 * each broadcast takes a new reading, and onPause unregisters the receiver.
 */
package im.getsocial.sdk.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Tracks connectivity while an activity is resumed and tells the listeners its first reading and
 * each change. Until the first reading the SDK takes the device to be connected.
 */
public class Internet {
    private static Context context;
    private static BroadcastReceiver receiver;
    private static boolean connected = true;
    /**
     * Stays false until the first update, so that first reading reaches the listeners even when it
     * matches connected's default of true.
     */
    private static boolean known;
    private static final ArrayList<OnInternetIsConnectedChangedListener> listeners = new ArrayList<OnInternetIsConnectedChangedListener>();

    public interface OnInternetIsConnectedChangedListener {
        void onInternetIsConnectedChanged(boolean isConnected);
    }

    /**
     * Adding the same listener twice keeps a single entry, so it is told once per change.
     */
    public static void addOnIsConnectedChangedListener(OnInternetIsConnectedChangedListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Returns null before the first onResume, while no context is stored.
     */
    public static NetworkInfo getActiveNetworkInfo() {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        return connected;
    }

    private static void update() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network counts as disconnected; e.g. a first update with none finds known
        // false, sets connected to false and tells each listener false, and a later broadcast
        // still with none matches and tells nobody.
        boolean isConnected = info != null && info.isConnected();
        if (!known || isConnected != connected) {
            known = true;
            connected = isConnected;
            ArrayList<OnInternetIsConnectedChangedListener> copy;
            synchronized (listeners) {
                // Listeners are called on a copy, outside the lock, so one may add a listener
                // while it is being notified.
                copy = new ArrayList<OnInternetIsConnectedChangedListener>(listeners);
            }
            for (OnInternetIsConnectedChangedListener listener : copy) {
                listener.onInternetIsConnectedChanged(isConnected);
            }
        }
    }

    // Each resume registers the watcher with the resumed app's context, and the pause that
    // follows unregisters it there.
    public static void onResume(Activity activity) {
        context = activity.getApplicationContext();
        update();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                update();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void onPause() {
        // The null check makes onPause before any onResume, or a second onPause in a row, do
        // nothing.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
