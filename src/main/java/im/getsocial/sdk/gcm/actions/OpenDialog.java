/*
 * Handles a notification action that opens a conversation. readArgs stores the single dialog id.
 * Once a user is authenticated and their guid matches the inherited userGuid, ignoring case,
 * perform calls open(3) with a one-entry map that holds that id under conversationId. A mismatch
 * is logged and nothing opens.
 */
package im.getsocial.sdk.gcm.actions;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.gcm.NotificationAction;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class OpenDialog extends NotificationAction {

    String dialogId;

    public OpenDialog(String type, String... args) {
        super(type, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Zero or several arguments throw, leaving dialogId unset.
        if (args.length != 1) {
            throw new IllegalArgumentException("Dialog ID expected.");
        }
        dialogId = args[0];
    }

    @Override
    public void perform() {
        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
                if (Session.getInstance().get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(userGuid)) {
                    Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
                        @Override
                        public void onAuthenticatedUser() {
                            // Only the conversationId key goes in, so the map's initial capacity
                            // is one.
                            Map<String, String> args = new HashMap<String, String>(1);
                            args.put("conversationId", dialogId);
                            GetSocial.getInstance().open(3, args);
                        }
                    });
                } else {
                    Log.d(TAG, "User mismatch, notification object ignored.");
                }
            }
        });
    }

}
