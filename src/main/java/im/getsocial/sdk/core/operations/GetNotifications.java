/*
 * Fetches a page of the user's notifications through a WAMP READ on "notifications", with cache
 * reads turned off. With no anchor it asks for the first count items. With an anchor it asks for
 * items after or before that id. On a 200 response the items are parsed into the notifications
 * field before observers hear success.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.util.Log;

public class GetNotifications extends Operation {

    private String anchorID;
    private boolean newer;
    /**
     * The page size supplied by the caller, used in both request shapes.
     */
    private int count;

    public ResourceFactory<Notification> notifications;

    public GetNotifications(String anchorID, boolean newer, int count) {
        this.anchorID = anchorID;
        this.newer = newer;
        this.count = count;
    }

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("notifications");
        communication.setWAMPRequest(true);
        communication.setOperation(GetSocialCommunication.Operation.READ);
        // Cache reads are turned off, so each call reaches the server and picks up new
        // notifications.
        communication.setUseCacheRead(false);

        JsonObject request = new JsonObject();

        if (anchorID == null) {
            // For example, count 10 with no anchor sends {"limit":[0,10]}.
            JsonArray limitArray = new JsonArray();
            limitArray.add(0);
            limitArray.add(count);
            request.add("limit", limitArray);
        } else {
            // For example, anchor "n1" with newer set to false sends {"beforeID":"n1","count":10}.
            request.addProperty(newer ? "afterID" : "beforeID", anchorID);
            request.addProperty("count", count);
        }

        communication.setRequestBody(request.toString());
        communication.setObserver(new CommunicationObserver(false){
            @Override
            protected void onComplete(Communication communication) {
                // Only 200 counts as success; any other code goes to the failure callback.
                if (communication.getResponseCode() == 200) {
                    try {
                        JsonObject responseData = communication.getResponseBodyAsJSONObject();
                        notifications = new ResourceFactory<>(Notification.class, responseData);
                        callObserversOnSuccess();
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e, e.getMessage());
                        callObserversOnFailure();
                    }
                } else {
                    onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });

        runOnMain(communication);
    }
}
