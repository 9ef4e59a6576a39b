/*
 * Handles a notification action that takes exactly one argument. It opens the activities view only
 * when the session's signed-in user has the guid the notification was sent to, and the guids are
 * compared without regard to case.
 */
package im.getsocial.sdk.core.gcm.actions;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.gcm.NotificationAction;
import im.getsocial.sdk.core.util.Log;

/**
 * Opens the activity feed for a notification about an activity, when the notification is meant
 * for the signed-in user.
 */
public class OpenActivity extends NotificationAction {

    String activityGuid;

    public OpenActivity(String userGuid, String... args) {
        super(userGuid, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Any other argument count, including none, is rejected with IllegalArgumentException.
        if (args.length != 1) {
            throw new IllegalArgumentException("Activity Guid expected.");
        }
        activityGuid = args[0];
    }

    @Override
    public void perform() {
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        // If the session has no user, or a different user, the notification is only logged at
        // debug level.
        if (user != null && user.getGuid().equalsIgnoreCase(userGuid)) {
            GetSocial.getInstance().createActivitiesView().show();
        } else {
            Log.d(TAG, "User mismatch, notification object ignored.");
        }
    }
}
