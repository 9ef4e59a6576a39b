/*
 * Sends the properties object as an UPDATE to users/<user guid>/basic, wrapped under the key
 * properties. Any completed reply reports success, and only a transport failure reports failure.
 * It has no serialize or queue path, so it runs at once and reads the user guid without checking
 * that a user is in session.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;

public class SetUserProperties extends Operation
{

    public void execute()
    {
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("users/")).append(session.get(Session.Entity.Type.USER).getGuid()).append("/basic").toString());
        getsocialcommunication.setWAMPRequest(true);
        getsocialcommunication.setOperation(GetSocialCommunication.Operation.UPDATE);
        JsonObject jsonobject = new JsonObject();
        // toString embeds the object's JSON text as a string value, so the body holds a quoted
        // string under properties, not a nested object.
        jsonobject.addProperty("properties", properties.toString());
        getsocialcommunication.setRequestBody(jsonobject.toString());
        getsocialcommunication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                // The reply code is not checked, so any completed reply, even one with an error
                // code, reports success.
                callObserversOnSuccess();
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });
        runOnMain(getsocialcommunication);
    }

    public JsonObject properties;
}
