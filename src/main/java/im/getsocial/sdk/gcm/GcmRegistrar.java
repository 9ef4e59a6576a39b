/*
 * Starts GCM registration on a new thread. It first fetches the game's push settings with a
 * CheckGameInfo operation. Only if push is enabled does it register with the sender id from that
 * response. The registration token reaches the app through GcmBroadcastReceiver and is not taken
 * from the return value here.
 */
package im.getsocial.sdk.gcm;

import android.content.Context;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.CheckGameInfo;
import im.getsocial.sdk.resources.PushNotificationsSummary;
import im.getsocial.sdk.core.util.Log;

public class GcmRegistrar {

    static final String TAG = GcmRegistrar.class.getSimpleName();

    public static void registerAsync(final Context context) {
        Log.i(TAG, "Async registration started.");

        // A plain thread is used so that registerAsync returns at once to its caller.
        new Thread() {
            @Override
            public void run() {
                CheckGameInfo checkGameInfo = new CheckGameInfo();
                checkGameInfo.setObserver(new OperationObserver(false) {
                    @Override
                    protected void onSuccess(OperationBase operation) {
                        PushNotificationsSummary pushNotificationsSummary =
                                ((CheckGameInfo) operation).pushNotificationsSummary;
                        // When push is disabled no registration is tried, and the outcome is only
                        // logged.
                        if (pushNotificationsSummary.getEnabled()) {
                            Log.i(TAG, "Got sender Property.");
                            String senderId = pushNotificationsSummary.getSenderId();
                            // Registers through Google Play Services via reflection
                            // Returns an empty string in case of failure
                            GoogleCloudMessaging.register(context, senderId);
                        } else {
                            Log.i(TAG, "Push notifications are disabled.");
                        }
                    }

                    @Override
                    protected void onFailure(OperationBase operation) {
                        // A failed settings fetch is only logged, and registration is not retried
                        // here.
                        Log.d(TAG, "Error while retrieving pushNotificationsSummary.");
                    }
                });
                OperationHandler.getInstance().sendOperation(checkGameInfo);
            }
        }.start();

    }
}
