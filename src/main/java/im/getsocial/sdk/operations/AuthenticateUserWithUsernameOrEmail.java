/*
 * Logs a user in with a username or email in two requests. First it READs usersalt to get the
 * account's salt, then it sends an UPDATE to the current session signed with sha1(password +
 * salt). On a 200 login reply it stores the user guid and hash in the session, caches the user
 * data, and marks UserSession verified with the parsed Entity. Every other outcome marks the user
 * unidentified and observers get failure, except a 401 or 412 from the salt lookup, which
 * observers receive as success.
 */
package im.getsocial.sdk.operations;

import android.util.Patterns;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.communication.Cache;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.ResourceFactory;
import im.getsocial.sdk.resources.Entity;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithUsernameOrEmail extends Operation {

    public String usernameOrEmail;
    public String password;
    /**
     * Set in execute from the input's shape. It decides the key used both in the salt lookup and
     * in the login body.
     */
    boolean isEmail = false;

    /**
     * Filled from the first reply and read by the second request and by the stored hash, so it is
     * only valid after the salt lookup succeeds.
     */
    String salt;
    /**
     * After the second step this holds the login reply. On a 401 or 412 from the first step it
     * holds the salt request object instead.
     */
    public Communication communication;
    /**
     * Evaluated at construction, so the id sent is the one current when the operation was created.
     */
    String analyticsUserId = Analytics.getInstance().getDistinctId();


    @Override
    public void execute() {

        // Both a session and canVerify() are required, because the session guid is part of the
        // login path.
        if (session.has(Session.Entity.Type.SESSION) && UserSession.getInstance().canVerify()) {

            UserSession.getInstance().update(UserSession.State.verifying);

            // Uses Android's email pattern, so anything that does not match, such as "alice", is
            // treated as a username. usernameOrEmail must be non-null.
            isEmail = Patterns.EMAIL_ADDRESS.matcher(usernameOrEmail).matches();

            GetSocialCommunication communication = new GetSocialCommunication("usersalt");
            communication.setOperation(GetSocialCommunication.Operation.READ);

            // JSONObject.quote escapes the value. For example, input a"b is not an email and gives
            // {"username":"a\"b"}.
            communication.setRequestBody(isEmail ? "{\"email\":" + JSONObject.quote(usernameOrEmail) + "}" : "{\"username\":" + JSONObject.quote(usernameOrEmail) + "}");

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication response) {
                    try {
                        // The code is read from the JSON body's responseCode field, not from the
                        // transport status.
                        if (response.getResponseBodyAsJSONObject().getInt("responseCode") == 200) {

                            salt = response.getResponseBodyAsJSONObject().getJSONObject("data").getString("salt");

                            // This block-scoped variable shadows the salt request within this
                            // branch only.
                            final GetSocialCommunication communication = new GetSocialCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid());
                            communication.setOperation(GetSocialCommunication.Operation.UPDATE);
                            JSONObject jsonBody = new JSONObject();
                            jsonBody.put("entity", "user");
                            jsonBody.put(isEmail ? "email" : "username", usernameOrEmail);
                            // The raw password is not put in the body. It is hashed with the salt
                            // appended (password first) and then signed by the session.
                            jsonBody.put("signature", session.signString(Utilities.sha1(password + salt)));
                            jsonBody.put("analyticsUserId", analyticsUserId);

                            communication.setRequestBody(jsonBody.toString());

                            communication.setObserver(new CommunicationObserver(false) {
                                @Override
                                protected void onComplete(Communication communication) {
                                    try {
                                        // Saved before the code check, so observers see the login
                                        // reply on every outcome of this step.
                                        AuthenticateUserWithUsernameOrEmail.this.communication = communication;

                                        if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == 200) {
                                            JSONObject data = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                                            JSONObject userData = communication.getResponseBodyAsJSONObject().getJSONObject("data")
                                                    .getJSONObject("user").getJSONObject("data");

                                            // Only the guid and the sha1(password + salt) hash are
                                            // stored for the user.
                                            AuthenticateUserWithUsernameOrEmail.this.session.put(Session.Entity.Type.USER, userData.getString("guid"),
                                                    Utilities.sha1(password + salt));

                                            // Cached under users/<guid> as the bytes of the whole
                                            // data object's JSON text.
                                            Cache.getInstance().cache("users/" + userData.getString("guid"), null, data.toString().getBytes());

                                            ResourceFactory<Entity> resourceFactory = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
                                            // The first entity in the reply is handed to
                                            // UserSession as the verified user.
                                            Entity result = resourceFactory.get(0);

                                            UserSession.getInstance().update(UserSession.State.verified, result);

                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnSuccess();
                                        } else if (communication.getResponseBodyAsJSONObject().getInt("responseCode") == 401) {

                                            // A 401 reply is also parsed as an entity. A parse
                                            // error there goes to the ParsingException handler,
                                            // with the same failure outcome.
                                            ResourceFactory<Entity> resourceFactory = new ResourceFactory<Entity>(Entity.class, communication.getResponseBodyAsJSONObject());
                                            Entity result = resourceFactory.get(0);
                                            UserSession.getInstance().update(UserSession.State.unidentified);
                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                        } else {
                                            UserSession.getInstance().update(UserSession.State.unidentified);
                                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                        }
                                    } catch (JSONException e) {
                                        Log.e(e, e.getMessage());
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                    } catch (ParsingException e) {
                                        Log.e(e, e.getMessage());
                                        UserSession.getInstance().update(UserSession.State.unidentified);
                                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                    }
                                }

                                @Override
                                protected void onFailure(Communication communication) {
                                    UserSession.getInstance().update(UserSession.State.unidentified);
                                    AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                                }
                            });

                            communication.run();
                        } else if (response.getResponseBodyAsJSONObject().getInt("responseCode") == 401 || response.getResponseBodyAsJSONObject().getInt("responseCode") == 412) {
                            // A 401 or 412 from the salt lookup ends here: the user is
                            // unidentified, yet observers receive success.
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            AuthenticateUserWithUsernameOrEmail.this.communication = communication;
                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnSuccess();
                        } else {
                            UserSession.getInstance().update(UserSession.State.unidentified);
                            AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                        }
                    } catch (JSONException e) {
                        // A missing responseCode, data or salt in the salt reply lands here as a
                        // failure.
                        Log.e("GetSocial", e, e.getMessage());
                        UserSession.getInstance().update(UserSession.State.unidentified);
                        AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication response) {
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    AuthenticateUserWithUsernameOrEmail.this.callObserversOnFailure();
                }
            });

            communication.run();
        } else {
            // Fails right away, without any request, when there is no session or verification is
            // not allowed.
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnFailure();
        }
    }

}
