/*
 * Turns received GCM messages into system notifications and handles their clicks. A message is
 * ignored if the app's activity has window focus, if it has no valid payload or extras, or if no
 * activity in the app handles "getsocial.intent.action.NOTIFICATION_RECEIVE". Otherwise the
 * NotificationObject is parcelled into an intent for the first matching activity and shown with
 * the right API for the device's SDK level, and a received event is tracked. When that activity
 * receives the intent, processReceivedIntent runs the notification's actions, marks it read on the
 * server, and tracks a click. A registration token is sent to the server as a
 * UserPushNotificationsCreate operation.
 */
package im.getsocial.sdk.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.ToggleRead;
import im.getsocial.sdk.operations.UserPushNotificationsCreate;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSocialGcmBroadcastObserver implements GcmBroadcastObserver {

    public static final String KEY_GET_SOCIAL_NOTIFICATION = "key_get_social_notification";

    private static final String TAG = GetSocialGcmBroadcastObserver.class.getSimpleName();

    /**
     * Used as both the PendingIntent request code and the notification id, and raised after each
     * notification is shown, so each one gets its own slot instead of replacing the previous one.
     */
    private static int notificationCounter = 0;

    @Override
    public void onRegistrationSuccess(String token) {
        Log.i(TAG, "Got registration Property.");

        UserPushNotificationsCreate userPushNotificationsCreate = new UserPushNotificationsCreate();
        userPushNotificationsCreate.token = token;

        OperationHandler operationHandler = OperationHandler.getInstance();
        // If no OperationHandler instance is returned, the token is not sent.
        if(operationHandler != null) {
            operationHandler.sendOperation(userPushNotificationsCreate);
        }
    }

    @Override
    public void onUnregistrationSuccess() {
        Log.i(TAG, "Unregistration completed.");
    }

    @Override
    public void onRegistrationError(String error) {
        Log.e(TAG, "Error when registering for GCM: " + error);
    }

    @Override
    public void onNotificationReceived(Context context, Intent intent) {
        NotificationObject notificationObject = null;

        //tries to retrieve the current Activity on screen
        boolean isAppRunning = false;
        try{
            // A null controller or activity throws NullPointerException, which is caught and
            // leaves isAppRunning false, so the notification is shown.
            isAppRunning = GetSocial.getController().getActivity().hasWindowFocus();
        } catch (NullPointerException exception) {
            //catches when the getSocial Controller reference is null
        }

        // checking if the app is running
        if (isAppRunning) {
            Log.i(TAG, "The app is running, notification ignored.");
            return;
        }

        // and trying to build a valid notification object from the received extras
        if (intent.hasExtra("payload")) {
            // If a "payload" extra is present it decides the outcome, and an invalid payload ends
            // the call without trying the plain extras.
            notificationObject = new NotificationObject(intent.getStringExtra("payload"));
            if (!notificationObject.isValid()) {
                Log.i(TAG, "No valid payload found, notification ignored.");
                return;
            }
        }

        // Only when there was no payload extra at all is the notification built from the
        // individual extras.
        if (notificationObject == null) {
            notificationObject = new NotificationObject(intent);
            if (!notificationObject.isValid()) {
                Log.i(TAG, "No valid extras found, notification ignored.");
                return;
            }
        }

        // here we check if the application is configured properly
        Intent handlerIntent = new Intent("getsocial.intent.action.NOTIFICATION_RECEIVE");
        // Limiting the query to this package means only the host app's own activities can take the
        // notification.
        handlerIntent.setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm
                .queryIntentActivities(handlerIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // An empty list means no manifest entry handles the action, and nothing is shown.
        if (resolveInfoList.isEmpty()) {
            Log.w(TAG, "AndroidManifest not properly configured, notification ignored.");
            return;
        }

        // here we build the intent that will be triggered
        Intent getSocialNotificationIntent = new Intent();
        // Only the first matching activity is used.
        getSocialNotificationIntent.setClassName(context, resolveInfoList.get(0).activityInfo.name);
        // The notification guid is put in the data URI so intents for different notifications
        // don't compare as equal, which would make FLAG_UPDATE_CURRENT reuse one PendingIntent for
        // all of them.
        getSocialNotificationIntent.setData(
                Uri.parse("getSocialNotificationId:" + notificationObject.getGuid()));
        getSocialNotificationIntent
                .putExtra(KEY_GET_SOCIAL_NOTIFICATION, notificationObject);

        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, notificationCounter, getSocialNotificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = context.getApplicationInfo().icon;
        // The application label may be a string resource or a literal text; loadLabel handles
        // both.
        String appName = context.getApplicationInfo().loadLabel(pm).toString();
        // The compat path is used below API 11 because Notification.Builder only exists from
        // Honeycomb onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            showNotificationSDKLessThan11(context, pendingIntent, icon, appName,
                    notificationObject.getMessage());
        } else {
            showNotificationSDK11OrHigher(context, pendingIntent, icon, appName,
                    notificationObject.getMessage());
        }

        trackNotificationAnalyticsEvent(context, "push_notification_received", notificationObject);

        // Raised only after a notification has actually been shown, and ignored messages leave it
        // unchanged.
        notificationCounter++;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private static void showNotificationSDKLessThan11(Context context, PendingIntent pendingIntent,
                                                      int icon, CharSequence contentTitle,
                                                      CharSequence contentText) {
        Notification notification = new Notification(icon, contentText, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationCounter, notification);
    }

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void showNotificationSDK11OrHigher(Context context, PendingIntent pendingIntent,
                                                      int icon, CharSequence contentTitle,
                                                      CharSequence contentText) {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(contentText)
                .setWhen(System.currentTimeMillis())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent);

        Notification notification;
        // Below Jelly Bean, build() is not available on the builder, so getNotification is used
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationCounter, notification);
    }

    private static void trackNotificationAnalyticsEvent(Context context, String event,
                                                        NotificationObject notificationObject) {
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("notification_id", notificationObject.getGuid());

        // Only the notification guid is tracked, under "notification_id".
        Analytics.getInstance(context.getApplicationContext()).track(event, eventData);
    }

    public static void processReceivedIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Intents built by onNotificationReceived carry the parcelled object. Otherwise a raw
        // "payload" extra is tried, and a missing or invalid one ends the call silently.
        NotificationObject notificationObject =
                intent.getParcelableExtra(KEY_GET_SOCIAL_NOTIFICATION);
        if (notificationObject == null) {
            if (!intent.hasExtra("payload")) {
                return;
            }
            notificationObject = new NotificationObject(intent.getStringExtra("payload"));
            if (!notificationObject.isValid()) {
                return;
            }
        }

        processNotificationObject(notificationObject);

        // The click is tracked after the actions have run and the read operation has been queued.
        trackNotificationAnalyticsEvent(context, "push_notification_clicked", notificationObject);

    }

    public static void processNotificationObject(NotificationObject notificationObject) {
        // Actions run first, then the notification is marked read by sending a ToggleRead with
        // status "1".
        notificationObject.performActions();

        ToggleRead ugTogglePushNotificationRead = new ToggleRead();
        ugTogglePushNotificationRead.id = notificationObject.getGuid();
        ugTogglePushNotificationRead.status = "1";

        OperationHandler.getInstance().sendOperation(ugTogglePushNotificationRead);
    }
}
