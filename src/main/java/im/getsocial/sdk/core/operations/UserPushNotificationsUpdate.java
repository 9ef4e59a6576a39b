/*
 * Sends the user's current language code to "users/pushnotifications" as a WAMP UPDATE, but only
 * when both the app and the user are in session. Otherwise it does nothing: the operation is not
 * queued and no observer is called. Both response handlers are empty, so the outcome is ignored,
 * and observers never hear of success or failure.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.strings.Localisation;

public class UserPushNotificationsUpdate extends Operation {

    @Override
    public void execute() {

        Session session = Session.getInstance();
        if(session.isAppInSession() && session.isUserInSession()) {
            GetSocialCommunication communication = new GetSocialCommunication("users/pushnotifications");
            communication.setWAMPRequest(true);
            communication.setOperation(GetSocialCommunication.Operation.UPDATE);
            JsonObject jsonRequestObject = new JsonObject();
            jsonRequestObject.addProperty("language", Localisation.getUserLanguageCode());
            // The body carries only the language; the push token is not sent in this update.
            communication.setRequestBody(jsonRequestObject.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                }

                @Override
                protected void onFailure(Communication communication) {
                }
            });

            runOnMain(communication);
        }
    }
}
