/*
 * Updates the language for the "users/pushnotifications" entry with an UPDATE whose body holds
 * only the current Localisation language code. It is not queueable. A missing game or user, a
 * network failure, or any response code other than 200 reports failure to observers, and only 200
 * reports success.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPushNotificationsUpdate extends Operation {

    @Override
    public void execute() {
        Session session = Session.getInstance();

        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            GetSocialCommunication communication = new GetSocialCommunication("users/pushnotifications");
            communication.setOperation(GetSocialCommunication.Operation.UPDATE);
            try {
                final JSONObject bodyJSON = new JSONObject();
                // Body example: a language code "en" gives {"language":"en"}.
                bodyJSON.put("language", Localisation.getUserLanguageCode());
                communication.setRequestBody(bodyJSON.toString());
            } catch (JSONException e) {
                Log.e(e, e.getMessage());
                return;
            }
            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(final Communication communication) {
                    // Only 200 counts here, so a 201, which the create operation accepts, is
                    // reported as failure.
                    if (communication.getResponseCode() == 200) {
                        callObserversOnSuccess();
                    } else {

                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(final Communication communication) {
                    callObserversOnFailure();
                }

            });

            communicator.submit(communication);
        } else {
            callObserversOnFailure();
        }
    }

}
