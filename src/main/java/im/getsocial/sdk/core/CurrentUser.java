/*
 * Gives the session's current user a User face whose getters read the process-wide Session on each
 * call, so they follow whichever user entity is stored there at that moment. Name and avatar come
 * from the entity's parsed resource, while the guid comes from the entity itself. A user restored
 * from preferences has a guid but no resource, so only the guid is known until a resource is
 * stored. Changes go out in two ways: identities through an operation run by the operation
 * handler, and name or avatar through a WAMP update request posted to the main thread, whose
 * success also patches the cached resource.
 */
package im.getsocial.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.callback.OperationVoidCallback;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.UpdateAuthenticationInfo;
import im.getsocial.sdk.core.resources.entities.InternalUser;

/**
 * The user of this session. Reads come from the session's user, which changes when a linked
 * identity belongs to another user; changes are sent to the server.
 */
public class CurrentUser extends User {

    CurrentUser() {
        super(null);
    }

    /**
     * Null when no user entity exists or when the entity holds no resource, as after
     * Session.restore; callers must check.
     */
    InternalUser getInternalUser() {
        Session.Entity entity = Session.getInstance().get(Session.Entity.Type.USER);
        return entity == null ? null : (InternalUser) entity.getResource();
    }

    @Override
    public String getGuid() {
        Session.Entity entity = Session.getInstance().get(Session.Entity.Type.USER);
        return entity == null ? null : entity.getGuid();
    }

    @Override
    public String getDisplayName() {
        InternalUser user = getInternalUser();
        return user == null ? null : user.getDisplayName();
    }

    @Override
    public String getAvatarUrl() {
        InternalUser user = getInternalUser();
        return user == null ? null : user.getAvatarUrl();
    }

    /**
     * The observer is told of success with the result the operation itself recorded, and of
     * failure with an exception carrying the operation's error message; a null observer is allowed
     * and simply hears nothing.
     */
    public void addUserIdentity(UserIdentity userIdentity, final AddUserIdentityObserver observer) {
        final UpdateAuthenticationInfo operation = new UpdateAuthenticationInfo(userIdentity);
        operation.setAddUserIdentityObserver(observer);
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(Operation op) {
                if (observer != null) {
                    observer.onComplete(operation.getAddIdentityResult());
                }
            }

            @Override
            protected void onFailure(Operation op) {
                if (observer != null) {
                    observer.onError(new Exception(operation.getErrorMessage()));
                }
            }
        });
        OperationHandler.getInstance().execute(operation);
    }

    public void setDisplayName(final String displayName, OperationVoidCallback callback) {
        updateBasic("display_name", displayName, callback);
    }

    public void setAvatarUrl(final String avatarUrl, OperationVoidCallback callback) {
        updateBasic("avatar", avatarUrl, callback);
    }

    /**
     * Sends one field of the user's basic data; once the server has stored it, the session's user
     * shows the new value.
     */
    private void updateBasic(final String field, final String value, final OperationVoidCallback callback) {
        // callback must not be null: every outcome below calls it. The no-user failure is posted
        // rather than called, so it never reaches the caller before this method returns.
        final Handler main = new Handler(Looper.getMainLooper());
        if (!Session.getInstance().isUserInSession()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new Exception("No user in session"));
                }
            });
            return;
        }
        // The path holds the current guid, so guid "abc" gives "users/abc/basic"; the body is a
        // one-field JSON object such as {"display_name":"x"}.
        GetSocialCommunication communication = new GetSocialCommunication("users/" + getGuid() + "/basic");
        communication.setWAMPRequest(true);
        communication.setOperation(GetSocialCommunication.Operation.UPDATE);
        JsonObject body = new JsonObject();
        body.addProperty(field, value);
        communication.setRequestBody(body.toString());
        communication.setObserver(new CommunicationObserver(true) {
            @Override
            protected void onComplete(Communication comm) {
                int code = ((GetSocialCommunication) comm).getApiResponseCode();
                // Both 200 and 201 count as stored; any other code is routed to onFailure, so the
                // caller gets the error message the same way as for a failed request.
                if (code == 200 || code == 201) {
                    InternalUser user = getInternalUser();
                    if (user != null) {
                        // Only the literal "avatar" selects the avatar; every other field updates
                        // the display name, which covers the two callers above.
                        if ("avatar".equals(field)) {
                            user.setAvatar(value);
                        } else {
                            user.setDisplayName(value);
                        }
                    }
                    callback.onSuccess();
                } else {
                    onFailure(comm);
                }
            }

            @Override
            protected void onFailure(Communication comm) {
                callback.onFailure(new Exception(((GetSocialCommunication) comm).getErrorMessage()));
            }
        });
        // The communication is itself a Runnable, so posting it starts the request on the main
        // thread after this method has returned.
        main.post(communication);
    }
}
