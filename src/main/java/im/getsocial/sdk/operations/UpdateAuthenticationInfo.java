/*
 * Sends extra authentication info for one provider of the current session user as an UPDATE to
 * "users/<user>/authprovider/<provider>". It never queues; observers hear exactly once. Any
 * completion reports success. A network failure, or a session without a user, reports failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAuthenticationInfo extends Operation {

    private String provider;
    /**
     * String pairs copied one-to-one into the "info" object of the request body.
     */
    private Map<String, String> info;

    public UpdateAuthenticationInfo(final String providerId, final Map<String, String> info) {
        this.provider = providerId;
        this.info = info;
    }

    @Override
    public void execute() {

        if(session.has(Session.Entity.Type.USER)) {

            // The user entity is concatenated straight into the path, so its string form decides
            // the URL.
            GetSocialCommunication communication = new GetSocialCommunication("users/" +session.get(Session.Entity.Type.USER)  + "/authprovider/" + provider);
            communication.setOperation(GetSocialCommunication.Operation.UPDATE);

            try {
                final JSONObject infoJSON = new JSONObject();
                for (Map.Entry<String,String> keyValue : info.entrySet()) {
                    infoJSON.put(keyValue.getKey(), keyValue.getValue());
                }

                final JSONObject requestJSON = new JSONObject();
                // Body shape, for example: info {a=1} gives {"entity":"user","info":{"a":"1"}}.
                requestJSON.put("entity", "user");
                requestJSON.put("info", infoJSON);
                communication.setRequestBody(requestJSON.toString());
            } catch (JSONException e) {
                Log.e(e, e.getMessage());
            }

            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(final Communication response) {
                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(final Communication response) {
                    callObserversOnFailure();
                }

            });

            communicator.submit(communication);
        }
        else {
            callObserversOnFailure();
        }
    }
}
