/*
 * Sets a notification's status with an UPDATE to notifications/<id>/basic. On a 200 or 201 reply
 * it reads the unread count (unc) and its timestamp (ts) from the reply's data object, passes them
 * to UnreadNotificationsCountMonitor and reports success. A different reply code, an unparsable
 * body, a missing field or a non-object data value is routed through the observer's own onFailure,
 * which reports failure.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.notification.UnreadNotificationsCountMonitor;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;

public class ToggleRead extends Operation
{

    public void execute()
    {
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("notifications/")).append(id).append("/basic").toString());
        getsocialcommunication.setWAMPRequest(true);
        getsocialcommunication.setOperation(GetSocialCommunication.Operation.UPDATE);
        JsonObject jsonobject = new JsonObject();
        // status is sent as a string without any check of its value.
        jsonobject.addProperty("status", status);
        getsocialcommunication.setRequestBody(jsonobject.toString());
        getsocialcommunication.setObserver(new CommunicationObserver(false) {

            protected void onComplete(Communication communication)
            {
                try
                {
                    int responseCode = ((GetSocialCommunication)communication).getApiResponseCode();
                    if (responseCode != 200 && responseCode != 201)
                    {
                        // Calls this observer's own onFailure, so a bad reply code reports failure
                        // the same way a transport failure does.
                        onFailure(communication);
                    } else
                    {
                        JsonObject jsonobject1 = communication.getResponseBodyAsJSONObject();
                        JsonObject jsonobject = jsonobject1.getAsJsonObject("data");
                        // Missing unc or ts keys throw a NullPointerException, and a data value
                        // that is not an object throws a ClassCastException; both are caught
                        // below.
                        long unreadCount = jsonobject.get("unc").getAsLong();
                        long timestamp = jsonobject.get("ts").getAsLong();
                        // The count is narrowed to int, so a value above Integer.MAX_VALUE wraps;
                        // for example, 2147483648 becomes -2147483648.
                        UnreadNotificationsCountMonitor.getInstance().setNumber((int)unreadCount, timestamp);
                        ToggleRead.this.callObserversOnSuccess();
                        return;
                    }
                }
                catch (ParsingException parsingexception)
                {
                    onFailure(communication);
                    return;
                }
                catch (ClassCastException classcastexception)
                {
                    onFailure(communication);
                    return;
                }
                catch (NullPointerException nullpointerexception)
                {
                    onFailure(communication);
                }
            }

            protected void onFailure(Communication communication)
            {
                ToggleRead.this.callObserversOnFailure();
            }
        });
        runOnMain(getsocialcommunication);
    }

    public String id;
    public String status;
}
