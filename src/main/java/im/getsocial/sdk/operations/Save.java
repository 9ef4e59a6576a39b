/*
 * Stores a save-game string for the current user: the data is wrapped in a JSON body and created
 * under the game's saves path, optionally under a given id. It is queueable, serializing id and
 * data so it can wait while the game or user is missing and be queued again when the request fails
 * in transport. An API code other than 200 or 201 is reported to observers as failure instead.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Save extends QueueableOperation {
    /**
     * Empty by default, which addresses the saves collection itself rather than one named save.
     */
    public String id;
    public String data;

    public Save() {
        id = "";
        data = "";
    }

    @Override
    public int getOperationType() {
        // Queue type code 4, used to recognise this operation among queued entries.
        return 4;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject object = new JSONObject();

        object.put("id", id);
        object.put("data", data);

        return object.toString();
    }

    @Override
    public void deserialize(String data) throws JSONException {
        JSONObject object = new JSONObject(data);

        id = object.getString("id");
        this.data = object.getString("data");
    }

    @Override
    public void execute() {
        // Uses the Session singleton here rather than the inherited session field.
        Session session = Session.getInstance();

        if (!session.has(Session.Entity.Type.GAME) || !session.has(Session.Entity.Type.USER)) {
            queue();
        } else {
            // With id x the path ends in /saves/x; with the default empty id it ends in /saves.
            GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME) + "/saves" + (id.length() > 0 ? "/" + id : ""));
            communication.setOperation(GetSocialCommunication.Operation.CREATE);

            try {
                JSONObject object = new JSONObject();

                object.put("data", this.data);

                communication.setRequestBody(object.toString());
            } catch (JSONException e) {
                // A JSON error only logs and returns: observers are not called and nothing is
                // queued.
                Log.e(e, e.getMessage());
                return;
            }

            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    if (apiResponseCode == 200 || apiResponseCode == 201) {
                        callObserversOnSuccess();
                    } else {
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // Transport failure re-queues the operation for a later attempt; observers are
                    // not notified on this path.
                    queue();
                }
            });
            communicator.submit(communication);
        }
    }
}
