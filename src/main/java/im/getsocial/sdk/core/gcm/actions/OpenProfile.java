package im.getsocial.sdk.core.gcm.actions;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.gcm.NotificationAction;
import im.getsocial.sdk.core.util.Log;

/**
 * Opens the activity feed for a notification about a user profile, when the notification is meant
 * for the signed-in user.
 */
public class OpenProfile extends NotificationAction {

    String profileGuid;

    public OpenProfile(String userGuid, String... args) {
        super(userGuid, args);
    }

    @Override
    protected void readArgs(String... args) {
        if (args.length != 1) {
            throw new IllegalArgumentException("User Guid expected.");
        }
        profileGuid = args[0];
    }

    @Override
    public void perform() {
        Session.Entity user = Session.getInstance().get(Session.Entity.Type.USER);
        if (user != null && user.getGuid().equalsIgnoreCase(userGuid)) {
            GetSocial.getInstance().createActivitiesView().show();
        } else {
            Log.d(TAG, "User mismatch, notification object ignored.");
        }
    }
}
