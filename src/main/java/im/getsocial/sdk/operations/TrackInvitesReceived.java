/*
 * Reports invite ids received through a provider by sending an UPDATE to "trackinvites/<provider>"
 * with the ids as the body. The provider and inviteIds fields are the persisted state and
 * round-trip through serialize and deserialize. Sending waits until the session holds a user;
 * without one, on a network failure, or on an API code other than 200 or 201, it calls queue().
 * Success is silent, and no observer is told.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInvitesReceived extends QueueableOperation {

    public String provider;
    public JSONArray inviteIds;

    @Override
    public int getOperationType() {
        return 9;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("provider", provider);
        dataJSON.put("invite_ids", inviteIds);
        return dataJSON.toString();
    }

    @Override
    public void deserialize(final String data) throws JSONException {
        JSONObject dataJSON = new JSONObject(data);
        provider = dataJSON.getString("provider");
        inviteIds = dataJSON.getJSONArray("invite_ids");
    }

    @Override
    public void execute() {
        // The path is built from provider before the session check, so, for example, provider
        // "sms" gives "trackinvites/sms".
        GetSocialCommunication communication = new GetSocialCommunication("trackinvites/" + provider);
        communication.setOperation(GetSocialCommunication.Operation.UPDATE);

        Session session = Session.getInstance();

        // A missing user defers the whole call: queue() runs and no request is sent.
        if (!session.has(Session.Entity.Type.USER)) {
            queue();
        }
        else {
            try {
                JSONObject bodyJSON = new JSONObject();
                bodyJSON.put("invite_ids", inviteIds);
                communication.setRequestBody(bodyJSON.toString());
            } catch (JSONException e) {
                // On a JSON error the operation is logged and dropped, not queued.
                Log.e(e, e.getMessage());
                return;
            }

            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(final Communication response) {
                    final int apiResponseCode = ((GetSocialCommunication) response).getApiResponseCode();

                    // Any API code outside 200 and 201 is handled like a network failure and
                    // re-queues the report.
                    if (apiResponseCode != 201 && apiResponseCode != 200) {
                        queue();
                    }
                }

                @Override
                protected void onFailure(final Communication response) {
                    queue();
                }

            });

            communicator.execute(communication);
        }
    }

}
