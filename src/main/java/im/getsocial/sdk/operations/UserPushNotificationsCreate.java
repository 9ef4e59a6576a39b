/*
 * Registers a push notification token with the "users/pushnotifications" endpoint as a CREATE
 * whose body carries the token and a language code. token and language are persisted and
 * round-trip through serialize and deserialize, but execute replaces language with the current
 * Localisation code before sending. Sending needs both a game and a user in the session. Without
 * them, on a network failure, or on an HTTP code other than 200 or 201, it calls queue().
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPushNotificationsCreate extends QueueableOperation {

    /**
     * Empty-string defaults mean serialize writes both keys and deserialize finds them, unless a
     * caller assigns null.
     */
    public String token = "";
    public String language = "";

    @Override
    public int getOperationType() {
        return 7;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("token", token);
        dataJSON.put("language", language);
        return dataJSON.toString();
    }

    @Override
    public void deserialize(final String data) throws JSONException {
        JSONObject dataJSON = new JSONObject(data);
        token = dataJSON.getString("token");
        language = dataJSON.getString("language");
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            GetSocialCommunication communication = new GetSocialCommunication("users/pushnotifications");
            communication.setOperation(GetSocialCommunication.Operation.CREATE);
            try {
                final JSONObject bodyJSON = new JSONObject();
                bodyJSON.put("token", token);
                // The language is refreshed at send time, so a queued registration picks up any
                // language change made while it waited.
                language = Localisation.getUserLanguageCode();
                bodyJSON.put("language", language);
                communication.setRequestBody(bodyJSON.toString());
            } catch (JSONException e) {
                Log.e(e, e.getMessage());
                return;
            }
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(final Communication response) {
                    // Checks the plain response code, not the API response code that the tracking
                    // operations read.
                    if (response.getResponseCode() != 201 && response.getResponseCode() != 200) {
                        queue();
                    }
                }

                @Override
                protected void onFailure(final Communication response) {
                    queue();
                }

            });

            communicator.submit(communication);
        }
        else {
            queue();
        }
    }
}
