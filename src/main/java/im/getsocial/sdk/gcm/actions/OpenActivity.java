/*
 * Handles a notification action that shows one activity: readArgs takes a single guid, and perform
 * first waits for an authenticated user, then proceeds only if that user's guid matches the
 * inherited userGuid, ignoring case. On a match it sends a GetActivity request for that guid. The
 * observer's success and failure callbacks each post UI work to the controller: success shows the
 * fetched activity in a content view, and failure falls back to open(1). A mismatch is only
 * logged.
 */
package im.getsocial.sdk.gcm.actions;

import android.app.Activity;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.gcm.NotificationAction;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.GetActivity;
import im.getsocial.sdk.util.Authenticator;
import im.getsocial.sdk.core.util.Log;

public class OpenActivity extends NotificationAction {

    /**
     * Filled by readArgs from the notification's single argument and sent as the guid of the
     * GetActivity request.
     */
    String activityGuid;

    public OpenActivity(String type, String... args) {
        super(type, args);
    }

    @Override
    protected void readArgs(String... args) {
        // Any argument count other than one throws, so activityGuid is set only from valid input.
        if (args.length != 1) {
            throw new IllegalArgumentException("Activity Guid expected.");
        }
        activityGuid = args[0];
    }

    @Override
    public void perform() {

        Authenticator.getInstance().ensureAuthenticatedUser(new Authenticator.OnAuthenticatedUserCallback() {
            @Override
            public void onAuthenticatedUser() {
                if (Session.getInstance().get(Session.Entity.Type.USER).getGuid().equalsIgnoreCase(userGuid)) {
                    final GetActivity getActivity = new GetActivity();
                    getActivity.guid = activityGuid;

                    getActivity.setObserver(new OperationObserver(false) {
                        @Override
                        protected void onSuccess(final OperationBase operation) {
                            // UI work goes through the controller's post rather than running
                            // inline in the observer callback.
                            GetSocial.getController().post(new Runnable() {
                                @Override
                                public void run() {
                                    Activity a = GetSocial.getController().getActivity();

                                    // The operation handed to onSuccess is the same GetActivity,
                                    // cast back to reach the activity it fetched.
                                    GetSocial.getController().showContentView(new im.getsocial.sdk.UI.content.Activity(a, ((GetActivity) operation).activity, false));
                                }
                            });
                        }

                        @Override
                        protected void onFailure(OperationBase operation) {
                            GetSocial.getController().post(new Runnable() {
                                @Override
                                public void run() {
                                    GetSocial.getInstance().open(1);
                                }
                            });
                        }
                    });

                    OperationHandler.getInstance().sendOperation(getActivity);
                } else {
                    Log.d(TAG, "User mismatch, notification object ignored.");
                }
            }
        });
    }

}
