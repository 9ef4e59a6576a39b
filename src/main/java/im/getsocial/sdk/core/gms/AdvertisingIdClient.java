/*
 * Looks up the Google advertising id on a background thread, by reflection so the Play services
 * library is used only if present, and shares the result with listeners. getReady starts the
 * lookup. callWhenReady either queues a listener, which is later posted to the main thread, or
 * calls it at once on the caller's thread when the result is already in. The ready flag also
 * serves as the lock guarding the listener list.
 */
package im.getsocial.sdk.core.gms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdvertisingIdClient {

  public interface OnReadyListener {
    void onReady(Info info);
  }

  public static class Info {
    /**
     * These defaults stay in place when the lookup fails, giving an empty id and tracking not
     * limited.
     */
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

    @Override
    public String toString() {
      return "{" + "id: \"" + id + "\", " + "isLAT: " + isLAT + "}";
    }
  }

  static final AtomicBoolean ready = new AtomicBoolean(false);
  static final List<OnReadyListener> onReadyListeners = new ArrayList<>();
  static Info info;

  public static void getReady(final Context context) {
    Thread thread = new Thread(() -> {
      info = getAdvertisingIdInfo(context);
      // The flag is set before the list is copied under the lock, so a listener added after the
      // copy sees ready and is called directly instead of being missed.
      ready.set(true);
      final List<AdvertisingIdClient.OnReadyListener> listenersCopy;
      synchronized (ready) {
        listenersCopy = new ArrayList<AdvertisingIdClient.OnReadyListener>(onReadyListeners);
      }
      for (final AdvertisingIdClient.OnReadyListener listener : listenersCopy) {
        // Each queued listener is posted to the main looper, so these callbacks run on the UI
        // thread rather than on this one.
        runOnMain(() -> listener.onReady(info));
      }
    });

    thread.start();
  }

  public static void callWhenReady(AdvertisingIdClient.OnReadyListener listener) {
    synchronized (ready) {
      if (!ready.get()) {
        onReadyListeners.add(listener);
      } else {
        listener.onReady(info);
      }
    }
  }

  public static Info getAdvertisingIdInfo() {
    // Returns null until the background lookup has finished.
    return info;
  }

  static Info getAdvertisingIdInfo(Context context) {
    Info info = new Info();

    try {
      Class<?> advertisingClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
      // Static call on the Play services client with the application context; it is looked up by
      // name so the SDK builds without that library.
      Object adClientInfo = advertisingClientClass.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context.getApplicationContext());
      info.id = (String) adClientInfo.getClass().getMethod("getId").invoke(adClientInfo);
      info.isLAT = (Boolean) adClientInfo.getClass().getMethod("isLimitAdTrackingEnabled").invoke(adClientInfo);

    } catch (InvocationTargetException invocationTargetError) {
      Log.e("AdvertisingIdClient", invocationTargetError, "");
    } catch (IllegalAccessException illegalAccessError) {
      Log.e("AdvertisingIdClient", illegalAccessError, "");
    } catch (ClassNotFoundException classNotFoundError) {
      Log.e("AdvertisingIdClient", classNotFoundError, "");
    } catch (NoSuchMethodException noSuchMethodError) {
      Log.e("AdvertisingIdClient", noSuchMethodError, "");
    } catch (NullPointerException nullPointerError) {
      Log.e("AdvertisingIdClient", nullPointerError, "");
    }

    // Each of the caught failures is logged and ends here, returning the default id and flag
    // instead of throwing.
    return info;
  }

  static void runOnMain(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
}
