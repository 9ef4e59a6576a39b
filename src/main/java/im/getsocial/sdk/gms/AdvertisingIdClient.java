/*
 * Fetches the device advertising id and limit-ad-tracking flag once in the background and hands
 * the result to waiting listeners. getReady starts a thread that looks up the Google Play services
 * client by reflection and stores the result in the shared static info. Still on that thread, it
 * then takes the ready lock, sets the flag and notifies every queued listener. callWhenReady takes
 * the same lock, so each listener is either queued before that point or called at once; queued
 * listeners run only after getReady has been called.
 */
package im.getsocial.sdk.gms;

import android.content.Context;

import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mimicking API of Google Mobile Services AdvertisingIdClient.
 */
public class AdvertisingIdClient {

    static Info info;
    static final AtomicBoolean ready = new AtomicBoolean(false);
    static final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<OnReadyListener>();

    public static void getReady(final Context context) {
        new Thread() {
            public void run() {
                info = getAdvertisingIdInfo(context);
                // Setting the flag and draining the list under the same lock as callWhenReady
                // means a listener added concurrently is neither missed nor called twice.
                synchronized (ready) {
                    ready.set(true);
                    for (OnReadyListener r : onReadyListeners) {
                        r.onReady(info);
                    }
                }
            }
        }.start();
    }

    public static void callWhenReady(OnReadyListener r) {
        synchronized (ready) {
            if (!ready.get()) {
                onReadyListeners.add(r);
            } else {
                // Runs on the caller's thread, whereas queued listeners run on the background
                // thread started by getReady.
                r.onReady(info);
            }
        }
    }

    /**
     * Returns null until the background lookup in getReady has stored a result.
     */
    public static Info getAdvertisingIdInfo() {
        return info;
    }

    /**
     * If any of the four caught reflection failures occurs, such as the Play services class being
     * absent, it is logged and the default Info is returned with id and isLAT as initialised
     * below.
     */
    static Info getAdvertisingIdInfo(Context context) {
        Info info = new Info();
        try {
            Class c = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method m = c.getMethod("getAdvertisingIdInfo", Context.class);
            Object i = m.invoke(null, context.getApplicationContext());
            info.id = (String) i.getClass().getMethod("getId").invoke(i);
            info.isLAT = (Boolean) i.getClass().getMethod("isLimitAdTrackingEnabled").invoke(i);
        } catch (InvocationTargetException e) {
            Log.e("AdvertisingIdClient", e, "");
        } catch (IllegalAccessException e) {
            Log.e("AdvertisingIdClient", e, "");
        } catch (ClassNotFoundException e) {
            Log.e("AdvertisingIdClient", e, "");
        } catch (NoSuchMethodException e) {
            Log.e("AdvertisingIdClient", e, "");
        }
        return info;
    }

    public interface OnReadyListener {
        public void onReady(Info info);
    }

    public static class Info {
        String id = "";
        boolean isLAT = false;

        Info() {
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return isLAT;
        }

        public String toString() {
            return "{id: \"" + id + "\", isLAT: " + isLAT + "}";
        }
    }
}
