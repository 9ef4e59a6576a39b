/*
 * Opens the SMS composer with the invite text filled in; the subject, referral data and image are
 * not used. It is offered only when the plugin is enabled and the device reports telephony.
 */
package im.getsocial.sdk.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import im.getsocial.sdk.plugins.InvitePlugin;

/**
 * Invites through the device's SMS app, with the invite text as the message body.
 */
public class SMSInvitePlugin extends InvitePlugin {

    @Override
    public boolean isAvailableForDevice(Context context) {
        return isEnabled() && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public void inviteFriends(Context context, String subject, String text, String referralData, Bitmap image, InviteFriendsObserver observer) {
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        smsIntent.putExtra("sms_body", text);
        // NEW_TASK lets startActivity work when the given context is not an Activity, such as an
        // application context.
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(smsIntent);
        } catch (Exception exception) {
            if (observer != null) {
                observer.onError(exception);
            }
        } finally {
            // Runs whether or not starting failed, so on failure the observer gets onError first
            // and then onClicked.
            if (observer != null) {
                observer.onClicked();
            }
        }
    }
}
