/*
 * Receives GCM broadcasts and passes them to one shared observer, which by default is
 * GetSocialGcmBroadcastObserver. Registration results become error, success or unregistration
 * callbacks, and incoming messages become onNotificationReceived. The static entry point lets
 * other receivers use the same dispatch.
 */
package im.getsocial.sdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.getsocial.sdk.GetSocial;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static GcmBroadcastObserver gcmBroadcastObserver_ = new GetSocialGcmBroadcastObserver();

    protected static void setNotificationIntentHandler(GcmBroadcastObserver gcmBroadcastObserver) {
        // Replaces the observer for every later broadcast, because the field is static.
        gcmBroadcastObserver_ = gcmBroadcastObserver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onBroadcastReceived(context, intent);
    }

    public static void onBroadcastReceived(Context context, Intent intent) {
        // Called with the application context before any dispatch happens.
        GetSocial.getInstance(context.getApplicationContext());

        String action = intent.getAction();

        if ("com.google.android.c2dm.intent.REGISTRATION".equalsIgnoreCase(action)) {
            // The checks run in order, so an intent that has both "error" and "registration_id" is
            // reported as an error. A registration intent with none of the three extras is
            // ignored.
            if (intent.hasExtra("error")) {
                gcmBroadcastObserver_.onRegistrationError(
                        intent.getStringExtra("error"));
            } else if (intent.hasExtra("registration_id")) {
                gcmBroadcastObserver_.onRegistrationSuccess(
                        intent.getStringExtra("registration_id"));
            } else if (intent.hasExtra("unregistered")) {
                gcmBroadcastObserver_.onUnregistrationSuccess();
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
            gcmBroadcastObserver_.onNotificationReceived(context, intent);
        }
    }
}
