package im.getsocial.sdk.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Handles what GcmBroadcastReceiver receives: registration outcomes and push messages.
 */
public interface GcmBroadcastObserver {
    void onRegistrationSuccess(String registrationId);

    void onRegistrationError(String error);

    void onUnregistrationSuccess();

    void onNotificationReceived(Context context, Intent intent);
}
