/*
 * Reports an invite sent through a provider with a CREATE request to "trackinvites/<provider>".
 * The body carries the invite id and the provider-side ids of the invited users. All three fields
 * are persisted and round-trip through serialize and deserialize. Unlike the received variant, it
 * sends without checking the session. A network failure, or any API code other than 200 or 201,
 * calls queue(), and success notifies no observer.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackInvitesSent extends QueueableOperation {

    public String provider;
    public String inviteId;
    public JSONArray inviteUserProviderIds;

    @Override
    public int getOperationType() {
        return 8;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("provider", provider);
        dataJSON.put("invite_id", inviteId);
        dataJSON.put("invite_user_provider_ids", inviteUserProviderIds);
        return dataJSON.toString();
    }

    @Override
    public void deserialize(final String data) throws JSONException {
        JSONObject dataJSON = new JSONObject(data);
        provider = dataJSON.getString("provider");
        inviteId = dataJSON.getString("invite_id");
        // All three keys are required, because getString and getJSONArray throw JSONException when
        // one is missing. put drops null values, so a field left null at serialize time makes the
        // stored data unreadable here.
        inviteUserProviderIds = dataJSON.getJSONArray("invite_user_provider_ids");
    }

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("trackinvites/" + provider);
        communication.setOperation(GetSocialCommunication.Operation.CREATE);

        try {
            JSONObject bodyJSON = new JSONObject();
            bodyJSON.put("invite_id", inviteId);
            bodyJSON.put("invite_user_provider_ids", inviteUserProviderIds);
            communication.setRequestBody(bodyJSON.toString());
        } catch (JSONException e) {
            // A JSON error is logged, and the invite report is dropped rather than queued.
            Log.e(e, e.getMessage());
            return;
        }

        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(final Communication response) {
                final int apiResponseCode = ((GetSocialCommunication) response).getApiResponseCode();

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
