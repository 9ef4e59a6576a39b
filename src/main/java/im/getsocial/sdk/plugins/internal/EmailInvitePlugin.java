/*
 * Sends invites by email through the system chooser, with the subject, text and an optional image
 * attached to a send intent.
 */
package im.getsocial.sdk.plugins.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.plugins.InvitePlugin;

public class EmailInvitePlugin extends InvitePlugin {

    /**
     * Availability depends only on the enabled flag, which registerInvitePlugins sets when the
     * server lists this provider.
     */
    @Override
    public boolean isAvailableForDevice(Context context) {
        return isEnabled();
    }

    @Override
    public void inviteFriends(Context context, String subject, String text, String referralData, Bitmap image, InviteFriendsObserver observer) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, Utilities.getUriForBitmap(context, image));
        }
        try {
            Intent intent = Intent.createChooser(emailIntent, this.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception exception) {
            if (observer != null) {
                observer.onError(exception);
            }
        } finally {
            // Runs in finally, so onClicked is reported both after a successful start and after
            // onError.
            if (observer != null) {
                observer.onClicked();
            }
        }
    }
}
