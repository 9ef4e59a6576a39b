/*
 * Links the current session to a user through an external login provider. It sends the provider
 * info map and the analytics distinct id as an UPDATE to sessions/<guid>/providers/<provider>, and
 * moves UserSession from verifying to verified or unidentified. A 200 reply yields the user's
 * session credentials, a cached user record and an Entity for UserSession before observers get
 * success. Every failure path here stores a message and code, readable through the getters, before
 * observers are notified.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithProvider extends Operation {
    private String provider;
    private Map<String, String> info;
    /**
     * Set only by the two-argument failure helper, so it stays null (and the code stays 0) until a
     * failure happens.
     */
    private String errorMessage;
    private int errorCode;
    /**
     * Read once at construction, so the id sent is the one current when the operation was created,
     * not when it runs.
     */
    private String analyticsUserId = Analytics.getInstance().getDistinctId();

    public AuthenticateUserWithProvider(String provider, Map<String, String> info) {
        this.provider = provider;
        this.info = info;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public void execute() {
        // Both an existing session and UserSession.canVerify() are required. Otherwise the user is
        // marked unidentified and the failure code is -1.
        if (this.session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify()) {
            // Marked verifying before the request is built, and each outcome below moves the state
            // on to verified or unidentified.
            UserSession.getInstance().update(UserSession.State.verifying);

            GetSocialCommunication communication = new GetSocialCommunication("sessions/" + this.session.get(Session.Entity.Type.SESSION).getGuid() + "/providers/" + this.provider);
            communication.setOperation(GetSocialCommunication.Operation.UPDATE);

            try {
                JSONObject jsonInfo = new JSONObject();
                // Each map entry is copied as a string pair. info must not be null, since entrySet
                // is called on it directly.
                for (Map.Entry<String, String> pair : this.info.entrySet()) {
                    jsonInfo.put(pair.getKey(), pair.getValue());
                }

                JSONObject requestBody = new JSONObject();
                requestBody.put("entity", "user");
                requestBody.put("info", jsonInfo);
                requestBody.put("analyticsUserId", this.analyticsUserId);
                communication.setRequestBody(requestBody.toString());

                // The event fires once the body is built but before the server answers, so
                // listeners see the new external id even if authentication later fails.
                if (this.info.containsKey(AuthPluginUtils.KEY_EXTERNAL_USER_ID)) {
                    Bus.getInstance().fireEvent(Event.Type.EXTERNAL_USER_ID_CHANGED, this.info.get(AuthPluginUtils.KEY_EXTERNAL_USER_ID));
                }

            } catch (JSONException e) {
                // A JSON error is only logged, and the request is still sent without the body set
                // above.
                Log.e(e, e.getMessage());
            }

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                public void onComplete(Communication response) {
                    // Transport completion alone is not enough: only an API response code of 200
                    // counts. Any other code fails with the server's own message and code.
                    if (((GetSocialCommunication)response).getApiResponseCode() == 200) {
                        try {
                            JSONObject data = response.getResponseBodyAsJSONObject().getJSONObject("data");
                            JSONObject userData = response.getResponseBodyAsJSONObject().getJSONObject("data")
                                    .getJSONObject("user").getJSONObject("data");


                            // The USER entry gets the guid, the sha1 of salt followed by password
                            // (salt first), the password itself, and null as the last value.
                            AuthenticateUserWithProvider.this.session.put(Session.Entity.Type.USER, userData.getString("guid"),
                                    Utilities.sha1(userData.getString("salt") + userData.getString("password")),
                                    userData.getString("password"), null);

                            // The whole data object, not just the user part, is cached under
                            // users/<guid> as the bytes of its JSON text.
                            Cache.getInstance().cache("users/" + userData.getString("guid"), null, data.toString().getBytes());

                            ResourceFactory<Entity> resourceFactory = new ResourceFactory<Entity>(Entity.class, response.getResponseBodyAsJSONObject());
                            // The first entity of the reply becomes the verified user. A
                            // ParsingException here goes to the failure path with code -1.
                            Entity result = resourceFactory.get(0);
                            UserSession.getInstance().update(UserSession.State.verified, result);
                            AuthenticateUserWithProvider.this.callObserversOnSuccess();
                        } catch (JSONException e) {
                            Log.e(e, e.getMessage());
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            // -1 marks a local parsing failure, as opposed to a code supplied by
                            // the server.
                            AuthenticateUserWithProvider.this.callObserversOnFailure(e.getMessage(), -1);
                        } catch (ParsingException e) {
                            Log.e(e, e.getMessage());
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            AuthenticateUserWithProvider.this.callObserversOnFailure(e.getMessage(), -1);
                        }
                    } else {
                        Log.e("Communication response code != 200");
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        AuthenticateUserWithProvider.this.callObserversOnFailure(((GetSocialCommunication)response).getErrorMessage(), ((GetSocialCommunication)response).getErrorCode());
                    }
                }

                @Override
                protected void onFailure(Communication response) {
                    Log.e("Communication onFailure");
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    AuthenticateUserWithProvider.this.callObserversOnFailure(((GetSocialCommunication)response).getErrorMessage(), ((GetSocialCommunication)response).getErrorCode());
                }
            });

            communication.run();
        } else {
            Log.e("!if(session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify())");
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure("Session not available", -1);
        }
    }

    /**
     * Records the error before notifying, so observers that call getErrorMessage or getErrorCode
     * inside their callback see this failure's values.
     */
    final void callObserversOnFailure(String errorMessage, int errorCode) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        callObserversOnFailure();
    }

}
