/*
 * Updates the current user's basic record with a properties value, sending the properties object
 * as a JSON string inside the request body and running the communication directly. API codes 200
 * and 201 mean success; any other code or a transport failure means failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserProperties extends Operation {
    public JSONObject properties;

    @Override
    public void execute() {
        // The user guid from the session builds the path, e.g. guid u gives users/u/basic.
        GetSocialCommunication communication = new GetSocialCommunication("users/" + session.get(Session.Entity.Type.USER).getGuid() + "/basic");
        communication.setOperation(GetSocialCommunication.Operation.UPDATE);

        JSONObject entity = new JSONObject();
        try {
            // Properties are nested as a string, not as an object: {a:1} is sent as
            // {"properties":"{\"a\":1}"}.
            entity.put("properties", properties.toString());
        } catch (JSONException e) {
            // On a JSON error the request still goes out, with the body {} and no properties.
            e.printStackTrace();
        }

        communication.setRequestBody(entity.toString());

        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                // The API code inside the response decides the outcome, not the transport result
                // alone.
                if (apiResponseCode == 200 || apiResponseCode == 201) {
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
        communication.run();
    }
}
