/*
 * Receives the install referrer broadcast. When the extras carry a referrer string, it sends a
 * TrackInstall operation with that referrer once the core AdvertisingIdClient reports ready;
 * otherwise it only logs. The work lives in the public static onReceive_, so it can be run without
 * a receiver instance.
 */
package im.getsocial.sdk.gms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.core.gms.AdvertisingIdClient;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.TrackInstall;
import im.getsocial.sdk.core.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String LOG = InstallReferrerReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        onReceive_(context, intent);
    }

    public static void onReceive_(final Context context, Intent intent) {
        Bundle extras;

        extras = intent.getExtras();
        // Null extras and a missing referrer key both take the no-referrer branch.
        if (extras != null && extras.containsKey("referrer")) {
            final String referrer = extras.getString("referrer");
            Log.d(LOG, "Referrer found " + referrer);
            // Called for its effect with the application context; the returned instance is not
            // used.
            GetSocial.getInstance(context.getApplicationContext());
            AdvertisingIdClient.callWhenReady(new AdvertisingIdClient.OnReadyListener() {
                @Override
                public void onReady(AdvertisingIdClient.Info info) {
                    TrackInstall trackInstall = new TrackInstall();
                    trackInstall.referrer = referrer;
                    OperationHandler.getInstance().sendOperation(trackInstall);
                }
            });
        } else {
            Log.d(LOG, "No referrer found");
        }

    }
}
