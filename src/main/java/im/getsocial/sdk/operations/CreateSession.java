/*
 * Sends a CREATE to sessions and reads data.session.data from the reply. It stores that object's
 * guid and secret as the SESSION entity, then reports success. A missing key along that path
 * raises JSONException, which logs and reports failure without touching the session.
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

/**
 * Opens a new API session and puts it in the Session. Runs on the calling thread, which holds the
 * session lock while the session is made.
 */
public class CreateSession extends Operation {

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("sessions");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);
        // No session requirements are set, because this request is the one that produces the
        // session the other operations require.
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication response) {
                try {
                    JSONObject sessionData = response.getResponseBodyAsJSONObject().getJSONObject("data")
                            .getJSONObject("session").getJSONObject("data");
                    // This entity satisfies the SESSION requirement set by CheckGameInfo and
                    // CheckUserInfo.
                    session.put(Session.Entity.Type.SESSION, sessionData.getString("guid"), sessionData.getString("secret"));
                    callObserversOnSuccess();
                } catch (JSONException e) {
                    Log.e(e, e.getMessage());
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication response) {
                callObserversOnFailure();
            }
        });
        // Calls run() on the communication directly instead of passing it to communicator.submit
        // as the other operations do.
        communication.run();
    }
}
