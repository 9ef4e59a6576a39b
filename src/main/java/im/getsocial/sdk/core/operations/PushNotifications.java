/*
 * Sends a push notification to a list of users through a WAMP CREATE on "pushnotifications". The
 * request carries the user guids as an array, plus the message text and a dialog id. All three
 * default to empty, so an unset operation still sends a well-formed body. Only a 200 response
 * counts as success.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;

import java.util.ArrayList;
import java.util.List;

public class PushNotifications extends Operation {
    /**
     * An empty list is still sent, as an empty "guid_users" array.
     */
    public List<String> users = new ArrayList<>(0);
    public String message = "";
    public String dialogId = "";

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("pushnotifications");
        communication.setWAMPRequest(true);

        communication.setOperation(GetSocialCommunication.Operation.CREATE);

        JsonArray rawUsers = new JsonArray();
        for(String s : users) {
            rawUsers.add(s);
        }

        JsonObject request = new JsonObject();
        // The request looks like {"guid_users":["u1"],"message":"hi","dialog_id":"d1"}.
        request.add("guid_users", rawUsers);
        request.addProperty("message", message);
        request.addProperty("dialog_id", dialogId);

        communication.setRequestBody(request.toString());
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                // Any other code, including 201 or 202, goes to the failure callback.
                if (communication.getResponseCode() == 200)
                {
                    callObserversOnSuccess();
                } else {
                    onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });

        runOnMain(communication);
    }
}
