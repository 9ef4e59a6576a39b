package im.getsocial.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.gcm.GcmBroadcastReceiver;

/**
 * Warns when the app's manifest lacks what push notifications need: the GCM receiver, and the
 * app's own activity that a tapped notification opens (action
 * getsocial.intent.action.NOTIFICATION_RECEIVE), which hands the intent on to the SDK.
 */
public class ConfigurationHelper {
    private static final String LOG_TAG = "ConfigurationHelper";

    public static void checkPushConfiguration(Context context) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, GcmBroadcastReceiver.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "%s is not registered in the manifest, push notifications will not arrive", GcmBroadcastReceiver.class.getName());
        }
    }

    public static void checkProxyActivityConfiguration(Context context) {
        Intent intent = new Intent("getsocial.intent.action.NOTIFICATION_RECEIVE").setPackage(context.getPackageName());
        if (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            Log.w(LOG_TAG, "No activity handles %s, tapped notifications will not open", intent.getAction());
        }
    }
}
