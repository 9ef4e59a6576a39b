/*
 * Looks up a chat room by name among the current game's rooms and stores the id the server returns
 * in dialogId before telling observers it succeeded. The request is a READ that prefers a cached
 * answer, with a body carrying only the name. A response without data._id is logged and reported
 * as a failure, and dialogId then keeps whatever value it had before.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRoom extends Operation {


    public String dialogId;
    public String name;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("games/" + Session.getInstance().get(Session.Entity.Type.GAME) + "/rooms");
        communication.setOperation(GetSocialCommunication.Operation.READ);
        communication.setPreferCache(true);

        // JSONObject.quote escapes the name and wraps it in quotes, so a name such as a"b becomes
        // {"name":"a\"b"} rather than breaking the JSON.
        communication.setRequestBody("{\"name\":" + JSONObject.quote(name) + "}");

        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {

                try {
                    JSONObject data = communication.getResponseBodyAsJSONObject().getJSONObject("data");
                    // dialogId is assigned before callObserversOnSuccess so that success callbacks
                    // can already read it.
                    dialogId = data.getString("_id");
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e("GetSocial GetRoom", e, e.getMessage());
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
