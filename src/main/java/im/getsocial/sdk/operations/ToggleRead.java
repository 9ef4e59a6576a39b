/*
 * Sets the read status of one notification by updating notifications/<id>/basic with a status
 * field, running the communication directly. HTTP 200 or 201 means success; any other status or a
 * JSON error while building the body means failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleRead extends Operation {
    public String id;
    /**
     * Sent exactly as given; no value is checked or mapped here.
     */
    public String status;

    @Override
    public void execute() {
        // Notification id n gives the path notifications/n/basic.
        GetSocialCommunication communication = new GetSocialCommunication("notifications/" + id + "/basic");
        communication.setOperation(GetSocialCommunication.Operation.UPDATE);
        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("status", status);
            communication.setRequestBody(requestBody.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    if (communication.getResponseCode() == 200 || communication.getResponseCode() == 201) {
                        callObserversOnSuccess();
                    } else {
                        // Non-success statuses reuse onFailure so observers are notified in one
                        // way only.
                        onFailure(communication);
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });
            communication.run();
        } catch (JSONException e) {
            // Building the body failed before any request was sent, so observers get a failure
            // without a network call.
            Log.e(e, e.getMessage());
            callObserversOnFailure();
        }
    }
}
