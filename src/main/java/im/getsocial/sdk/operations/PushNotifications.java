/*
 * Sends a push notification to a list of user guids, with a message and a dialog id, as a CREATE
 * request to pushnotifications. Success needs a response code of exactly 201. Any other completed
 * response, or a failed request, is reported as failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotifications extends Operation {

    /**
     * The defaults let a body always be built. For example, users [a, b] and message "hi" send
     * guid_users ["a","b"], message "hi" and an empty dialog_id.
     */
    public List<String> users = new ArrayList<>(0);
    public String message = "";
    public String dialogId = "";

    @Override
    public void execute() {

        GetSocialCommunication communication = new GetSocialCommunication("pushnotifications");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);

        try {
            JSONArray usersArray = new JSONArray();
            for (String user : users) {
                usersArray.put(user);
            }

            JSONObject body = new JSONObject();

            body.put("guid_users", usersArray);
            body.put("message", message);
            body.put("dialog_id", dialogId);

            communication.setRequestBody(body.toString());
        } catch (JSONException e) {
            // After logging, the method returns without sending anything, and observers get
            // neither callback.
            Log.e(e, e.getMessage());
            return;
        }
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                // Only 201 counts, so a completed 200 response is reported as failure.
                if (communication.getResponseCode() == 201) {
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

        communicator.submit(communication);
    }
}
