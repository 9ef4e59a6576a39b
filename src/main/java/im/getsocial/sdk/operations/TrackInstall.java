/*
 * Reports an install and its referrer to the "trackinstalls" endpoint, then starts a
 * ReferralDataUrlUpdate that carries the same referrer as its token. Only the referrer is
 * persisted; the game id and the SystemInfo device fields are gathered fresh on each execute. The
 * request is sent only when the session already holds a game entity. Without one, on a network
 * failure, or on an API response code other than 200 or 201, the operation calls queue() instead.
 */
package im.getsocial.sdk.operations;

import android.content.Context;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.core.util.Log;
import im.getsocial.sdk.core.util.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInstall extends QueueableOperation {

    public String referrer;

    @Override
    public int getOperationType() {
        return 10;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject dataJSON = new JSONObject();
        dataJSON.put("referrer", referrer);
        return dataJSON.toString();
    }

    @Override
    public void deserialize(final String data) throws JSONException {
        JSONObject dataJSON = new JSONObject(data);
        // The "referrer" key is required, since getString throws JSONException when it is absent.
        // org.json's put drops null values, so a referrer that was null at serialize time cannot
        // be read back here.
        referrer = dataJSON.getString("referrer");
    }

    @Override
    public void execute() {
        Session session = Session.getInstance();
        if (session.has(Session.Entity.Type.GAME)) {

            GetSocialCommunication communication = new GetSocialCommunication("trackinstalls");
            communication.setOperation(GetSocialCommunication.Operation.CREATE);

            try {
                Context context = GetSocial.getInstance().getApplicationContext();
                JSONObject bodyJSON = new JSONObject();
                bodyJSON.put("guid_game", session.get(Session.Entity.Type.GAME));
                bodyJSON.put("referrer", referrer);
                SystemInfo.mergeIntoJSONObject(context, bodyJSON);
                communication.setRequestBody(bodyJSON.toString());
            } catch (JSONException e) {
                Log.e(e, e.getMessage());
                return;
            }

            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(final Communication response) {
                    final int apiResponseCode = ((GetSocialCommunication) response).getApiResponseCode();

                    // Both 200 and 201 count as success. Any other API code, for example 400,
                    // re-queues the install just as a network failure does.
                    if (apiResponseCode != 201 && apiResponseCode != 200) {
                        queue();
                    }
                    else {
                        // The follow-up is handed to OperationHandler and not awaited, and this
                        // operation calls no success observer of its own.
                        ReferralDataUrlUpdate operation = new ReferralDataUrlUpdate();
                        operation.token = referrer;
                        OperationHandler.getInstance().sendOperation(operation);
                    }
                }

                @Override
                protected void onFailure(final Communication response) {
                    queue();
                }

            });

            communicator.execute(communication);
        }
        else {
            queue();
        }
    }


}
