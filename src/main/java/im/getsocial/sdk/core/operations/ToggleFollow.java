/*
 * Follows or unfollows an entity through the following endpoint, with the entity in the request
 * body. A 200 or 201 reply reports success, and any other code or a transport failure reports
 * failure. The operation is not queueable, so a failed request is not retried.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;

public class ToggleFollow extends Operation
{

    public void execute()
    {
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication("following");
        getsocialcommunication.setWAMPRequest(true);
        GetSocialCommunication.Operation operation;
        // Example: isFollowed false sends CREATE, and isFollowed true sends DELETE, to the same
        // path with the same body.
        if (!isFollowed)
        {
            operation = GetSocialCommunication.Operation.CREATE;
        } else
        {
            operation = GetSocialCommunication.Operation.DELETE;
        }
        getsocialcommunication.setOperation(operation);
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("entity", entity);
        getsocialcommunication.setRequestBody(jsonobject.toString());
        getsocialcommunication.setObserver(new CommunicationObserver(false) {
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
                callObserversOnFailure();
            }
        });
        runOnMain(getsocialcommunication);
    }

    public boolean isFollowed;
    public String entity;
}
