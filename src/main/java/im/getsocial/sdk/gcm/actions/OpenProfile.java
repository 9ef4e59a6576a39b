/*
 * Handles a notification action that names a user profile. readArgs stores the single guid in this
 * class's own userGuid field, which shadows the inherited recipient guid. perform waits for
 * authentication and checks the signed-in user against the inherited guid. On a match it builds a
 * map with the profile guid under userId inside a second authentication callback; on a mismatch it
 * only logs.
 */
package im.getsocial.sdk.gcm.actions;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.gcm.NotificationAction;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OpenProfile extends NotificationAction {

    /**
     * Shadows the superclass field of the same name; unqualified uses here mean the profile guid,
     * so the recipient check must go through OpenProfile.super.
     */
    String userGuid;

    public OpenProfile(String type, String... args) {
        super(type, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Exactly one argument is required; otherwise readArgs throws before userGuid is set.
        if (args.length != 1) {
            throw new IllegalArgumentException("User Guid expected.");
        }
        userGuid = args[0];
    }

    @Override
    public void perform() {
        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
                // The signed-in user's guid is compared case-insensitively with the inherited recipient guid.
                if (Session.getInstance().get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(OpenProfile.super.userGuid)) {
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                        @Override
                        public void onAuthenticatedUser() {
                            Map<String, String> args = new HashMap<String, String>(1);
                            args.put("userId", userGuid);
                        }
                    });
                } else {
                    Log.d(TAG, "User mismatch, notification object ignored.");
                }
            }
        });
    }

}
