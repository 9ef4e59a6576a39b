/*
 * Registers the device push token and the user's language with the server. The request is a WAMP
 * CREATE on "users/pushnotifications" and is sent only when both the app and the user are in
 * session; otherwise queue() defers the operation. serialize and deserialize save and restore the
 * token and language as JSON, so a queued operation can be rebuilt. Only a 201 reply counts as
 * success.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.strings.Localisation;
import im.getsocial.sdk.core.util.GsonHelper;

public class UserPushNotificationsCreate extends QueueableOperation {

    /**
     * Both fields default to empty strings and are sent as they are if never set.
     */
    public String token = "";
    public String language = "";

    @Override
    public int getOperationType() {
        return 7;
    }

    @Override
    public String serialize() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("token", token);
        jsonObject.addProperty("language", language);
        return jsonObject.toString();
    }

    @Override
    public void deserialize(String jsonDataString) throws ParsingException {
        // Both keys are required; a missing one makes get(...) return null, and getAsString then
        // throws a NullPointerException rather than a ParsingException.
        JsonObject jsonObject = GsonHelper.parseToJsonObject(jsonDataString);
        token = jsonObject.get("token").getAsString();
        language = jsonObject.get("language").getAsString();
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        if(session.isAppInSession() && session.isUserInSession()) {
            GetSocialCommunication communication = new GetSocialCommunication("users/pushnotifications");
            communication.setWAMPRequest(true);
            communication.setOperation(GetSocialCommunication.Operation.CREATE);
            JsonObject jsonRequestObject = new JsonObject();
            jsonRequestObject.addProperty("token", token);
            // Overwrites any restored language with the user's current language code at send time,
            // so the serialized value is not what gets sent.
            language = Localisation.getUserLanguageCode();
            jsonRequestObject.addProperty("language", language);
            communication.setRequestBody(jsonRequestObject.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    final int responseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    // Any other code, 200 included, is reported as a failure.
                    if (responseCode == 201) {
                        callObserversOnSuccess();
                    } else {
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            // Runs the request directly instead of through runOnMain.
            communication.run();
        }else{
            // Queued if either the app or the user is not in session.
            queue();
        }
    }

}
