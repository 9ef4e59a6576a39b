package im.getsocial.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import im.getsocial.sdk.gcm.GcmBroadcastReceiver;
import im.getsocial.sdk.gms.InstallReferrerReceiver;

/**
 * Warns when the app's manifest lacks the receivers the SDK relies on.
 */
public class ConfigurationHelper {
    private static final String LOG_TAG = "ConfigurationHelper";

    private static boolean hasReceiver(Context context, Class<?> receiver) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void checkPushConfiguration(Context context) {
        if (!hasReceiver(context, GcmBroadcastReceiver.class)) {
            Log.w(LOG_TAG, "%s is not registered in the manifest, push notifications will not arrive", GcmBroadcastReceiver.class.getName());
        }
    }

    public static void checkProxyActivityConfiguration(Context context) {
        if (!hasReceiver(context, InstallReferrerReceiver.class)) {
            Log.w(LOG_TAG, "%s is not registered in the manifest, installs will not be tracked", InstallReferrerReceiver.class.getName());
        }
    }
}
