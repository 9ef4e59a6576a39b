/*
 * Follows or unfollows an entity according to its present state: when isFollowed is false it
 * creates a following record, otherwise it deletes one, in both cases naming the entity in the
 * body. Success is judged by a responseCode field inside the response JSON rather than the HTTP
 * status. JSON errors while building the request or reading the response end in failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggleFollow extends Operation {
    public String entity;
    /**
     * Present state, not the wanted one: true leads to DELETE, that is, unfollow.
     */
    public boolean isFollowed;

    @Override
    public void execute() {
        try {
            GetSocialCommunication communication = new GetSocialCommunication("following");
            // The method flips on isFollowed: false gives CREATE, true gives DELETE.
            communication.setOperation(!isFollowed ? GetSocialCommunication.Operation.CREATE : GetSocialCommunication.Operation.DELETE);

            JSONObject requestBody = new JSONObject();
            requestBody.put("entity", entity);

            communication.setRequestBody(requestBody.toString());

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        JSONObject response = communication.getResponseBodyAsJSONObject();
                        // The code is read from the JSON body; a body without an int responseCode
                        // throws and counts as failure.
                        int responseCode = response.getInt("responseCode");
                        if (responseCode == 200 || responseCode == 201) {
                            callObserversOnSuccess();
                        } else {
                            callObserversOnFailure();
                        }
                    } catch (JSONException e) {
                        Log.e(e, e.getMessage());
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });
            communication.run();
        } catch (JSONException e) {
            Log.e(e, e.getMessage());
            callObserversOnFailure();
        }
    }
}
