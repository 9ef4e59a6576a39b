/*
 * Sends a change to one login provider of the user in session to the server as a WAMP request,
 * then brings the local session in line with the reply. A null info map sends a DELETE with a null
 * "info". Otherwise it sends an UPDATE whose info gets the current user's avatar, display name and
 * guid for any missing keys. On a 200, 201 or 204 reply, isUserChanged compares the returned user
 * guid with the session's. If they differ, the AddUserIdentityObserver picks the current or the
 * remote user, and updateUser caches the reply, swaps the session user and re-authenticates WAMP
 * before observers hear of success.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;
import com.google.gson.JsonNull;

import im.getsocial.sdk.core.AddUserIdentityObserver;
import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.User;
import im.getsocial.sdk.core.UserIdentity;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Cache;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.InternalUser;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;

public class UpdateAuthenticationInfo extends Operation {
    /**
     * Set in onComplete before updateUser runs or success is reported; it stays unset on every
     * failure path.
     */
    AddUserIdentityObserver.AddIdentityResult addIdentityResult;
    AddUserIdentityObserver addUserIdentityObserver;
    /**
     * Set by callObserversOnFailure(String, int); the re-authentication failure in updateUser
     * passes back whatever value it already holds, possibly null.
     */
    String errorMessage;
    private String provider;
    private Map<String, String> info;
    /**
     * Stays 0 until a coded failure; parse errors and re-authentication failures store -1.
     */
    private int errorCode;

    /**
     * Leaves info null, so execute sends a DELETE for this provider; the provider is lower-cased,
     * and a null provider throws here.
     */
    public UpdateAuthenticationInfo(String provider) {
        this.provider = provider.toLowerCase();
        this.info = null;
    }

    /**
     * Unlike the other constructor, the provider is used as given, not lower-cased; a null info
     * map from the identity also leads to a DELETE.
     */
    public UpdateAuthenticationInfo(UserIdentity userIdentity) {
        this.provider = userIdentity.getProvider();
        this.info = userIdentity.getInfo();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public AddUserIdentityObserver.AddIdentityResult getAddIdentityResult() {
        return addIdentityResult;
    }

    public void setAddUserIdentityObserver(AddUserIdentityObserver addUserIdentityObserver) {
        this.addUserIdentityObserver = addUserIdentityObserver;
    }

    public AddUserIdentityObserver getAddUserIdentityObserver() {
        return addUserIdentityObserver;
    }

    /**
     * Returns an empty object when info is null; a key mapped to a null value is stored as
     * JsonNull, so the later get(...) == null checks treat it as present and do not fill it.
     */
    private JsonObject getJSONFromInfo() {
        JsonObject jsonObject = new JsonObject();
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return jsonObject;
    }

    @Override
    public void execute() {
        // Without a user in session it fails with no message or code, so errorMessage and
        // errorCode keep their earlier values.
        if (session.isUserInSession()) {

            // For example, guid "abc" and provider "facebook" give the path
            // "sessions/abc/providers/facebook".
            GetSocialCommunication communication = new GetSocialCommunication("sessions/" + session.get(Session.Entity.Type.USER).getGuid() + "/providers/" + provider);
            communication.setWAMPRequest(true);

            JsonObject infoJsonObject = getJSONFromInfo();

            JsonObject jsonObject = new JsonObject();

            if (info == null) {
                communication.setOperation(GetSocialCommunication.Operation.DELETE);
                // The DELETE body ends up as {"info":null,"entity":"user"}.
                jsonObject.add("info", JsonNull.INSTANCE);
            } else {
                communication.setOperation(GetSocialCommunication.Operation.UPDATE);
                InternalUser currentUser = (InternalUser) Session.getInstance().get(Session.Entity.Type.USER).getResource();

                // if info doesn't contain a field, we don't update it
                if (infoJsonObject.get("avatar") == null) {
                    // Only avatar and display_name get an "update_..." flag set to false when
                    // filled in; user_id below is filled without any flag.
                    infoJsonObject.addProperty("avatar", currentUser.getAvatarUrl());
                    jsonObject.addProperty("update_avatar", false);
                }

                if (infoJsonObject.get("display_name") == null) {
                    infoJsonObject.addProperty("display_name", currentUser.getDisplayName());
                    jsonObject.addProperty("update_display_name", false);
                }

                if (infoJsonObject.get("user_id") == null) {
                    // Defaults to the current user's guid when info has no user_id.
                    infoJsonObject.addProperty("user_id", currentUser.getGuid());
                }
                jsonObject.add("info", infoJsonObject);
            }

            jsonObject.addProperty("entity", "user");
            communication.setRequestBody(jsonObject.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // Only 200, 201 and 204 count as saved; any other code reports the server's
                    // error message and code.
                    final int responseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    // check if changes have been saved
                    if (responseCode == 200
                            || responseCode == 201
                            || responseCode == 204) {
                        try {

                            // A missing or malformed body throws one of the caught exceptions,
                            // which ends in a failure with code -1.
                            final JsonObject jsonObject = communication.getResponseBodyAsJSONObject();
                            // True means the reply names a user other than the one in session.
                            if (isUserChanged(jsonObject)) {
                                if (addUserIdentityObserver != null) {
                                    InternalUser user = (InternalUser) new ResourceFactory(InternalUser.class, jsonObject).get(0);
                                    final User currentUser = new User((InternalUser) Session.getInstance().get(Session.Entity.Type.USER).getResource());
                                    // The operation stays pending until the observer calls
                                    // resolve; REMOTE adopts the reply's user through updateUser,
                                    // while any other strategy, null included, keeps the session
                                    // unchanged and reports success.
                                    addUserIdentityObserver.onConflict(currentUser, new User(user), new AddUserIdentityObserver.UserIdentityResolver() {
                                        @Override
                                        public void resolve(AddUserIdentityObserver.AddIdentityConflictResolutionStrategy resolutionStrategy) {
                                            if (resolutionStrategy == AddUserIdentityObserver.AddIdentityConflictResolutionStrategy.REMOTE) {
                                                addIdentityResult = AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_REMOTE;
                                                updateUser(jsonObject);
                                            } else {
                                                addIdentityResult = AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_CURRENT;
                                                callObserversOnSuccess();
                                            }
                                        }
                                    });
                                } else {
                                    // With no observer registered, the remote user is adopted by
                                    // default.
                                    addIdentityResult = AddUserIdentityObserver.AddIdentityResult.CONFLICT_WAS_RESOLVED_WITH_REMOTE;
                                    updateUser(jsonObject);
                                }

                            } else {
                                addIdentityResult = AddUserIdentityObserver.AddIdentityResult.SUCCESSFULLY_ADDED_IDENTITY;
                                // Even for the same user, updateUser still caches the reply; it
                                // then finds no change and reports success.
                                updateUser(jsonObject);
                            }
                        } catch (ParsingException | ClassCastException | NullPointerException e) {
                            e.printStackTrace();
                            callObserversOnFailure(e.getMessage(), -1);
                        }
                    } else {
                        callObserversOnFailure(((GetSocialCommunication) communication).getErrorMessage(),
                                ((GetSocialCommunication) communication).getErrorCode());
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure(((GetSocialCommunication) communication).getErrorMessage(), ((GetSocialCommunication) communication).getErrorCode());
                }
            });

            runOnMain(communication);
        } else {
            callObserversOnFailure();
        }
    }

    /**
     * Stores the message and code for the getters before observers are told.
     */
    final void callObserversOnFailure(String error, int code) {
        this.errorMessage = error;
        this.errorCode = code;
        callObserversOnFailure();
    }

    /**
     * Returns true only when data.user.data.guid exists and differs from the session user's guid;
     * a reply without "data", or with broken nesting (logged), counts as the same user.
     */
    final boolean isUserChanged(JsonObject jsonObject) {
        boolean userChanged = false;
        if (jsonObject != null && jsonObject.has("data")) {
            try {
                String currentUserId = Session.getInstance().get(Session.Entity.Type.USER).getGuid();
                String remoteUserId = jsonObject
                        .getAsJsonObject("data")
                        .getAsJsonObject("user")
                        .getAsJsonObject("data")
                        .get("guid")
                        .getAsString();
                // For example, session guid "a" and reply guid "b" give true.
                if (!remoteUserId.equals(currentUserId)) {
                    // we change users
                    userChanged = true;
                }
            } catch (ClassCastException | NullPointerException e) {
                Log.w("Failed to parse response: " + jsonObject);
            }
        }
        return userChanged;
    }

    /**
     * Caches the whole reply, builds the user resource, and, when the user changed, replaces the
     * session user, clears the push token and re-authenticates WAMP; success is reported only
     * after that re-authentication completes.
     */
    final void updateUser(final JsonObject jsonObject) {
        try {
            final JsonObject userJsonObject = jsonObject
                    .getAsJsonObject("data")
                    .getAsJsonObject("user").getAsJsonObject("data");

            final String resourceId = userJsonObject.get("guid").getAsString();
            // The "uri" must be added before caching, since the cache key is read back from it and
            // the cached bytes include it.
            jsonObject.addProperty("uri", "users/" + resourceId + "/for_session");

            Cache cache = Cache.getInstance();
            String cacheUri = GetSocial.API + jsonObject.get("uri").getAsString();
            cache.cache(cacheUri, null, jsonObject.toString().getBytes());

            InternalUser resource = (InternalUser) new ResourceFactory(InternalUser.class, jsonObject).get(0);

            if (isUserChanged(jsonObject)) {
                // The new session credential is the SHA-1 of the reply's salt followed by its
                // password.
                Session.getInstance().put(Session.Entity.Type.USER, resourceId,
                        Utilities.sha1(userJsonObject.get("salt").getAsString() + userJsonObject.get("password").getAsString()),
                        resource);

                // The session user is replaced before the push token is cleared, the WAMP client
                // is disconnected and AuthenticateWAMP runs.
                Session.getInstance().setPushNotificationsToken(null);

                GSWAMPClient.getInstance().disconnect();

                AuthenticateWAMP authenticateWAMP = new AuthenticateWAMP();
                authenticateWAMP.setObserver(new CommunicationObserver(false) {
                    @Override
                    protected void onComplete(Communication communication) {
                        callObserversOnSuccess();
                    }

                    @Override
                    protected void onFailure(Communication communication) {
                        // Re-authentication failure reuses whatever errorMessage is already
                        // stored, with code -1.
                        callObserversOnFailure(errorMessage, -1);
                    }
                });

                OperationHandler.getInstance().execute(authenticateWAMP);
            } else {
                callObserversOnSuccess();
            }

        } catch (ParsingException e) {
            e.printStackTrace();
            callObserversOnFailure(e.getMessage(), -1);
        }
    }

    @Override
    public OperationObserver getObserver() {
        return super.getObserver();
    }
}
