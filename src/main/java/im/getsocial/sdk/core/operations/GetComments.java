/*
 * Fetches one page of up to five comments on a target through a WAMP READ on "activities". With no
 * anchor it asks for the first page with a "limit" key. With an anchor, "afterID" or "beforeID"
 * picks the direction. On a 200 response the items are parsed into the comments field and reversed
 * before observers hear success.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.util.Log;

public class GetComments extends Operation {

    /**
     * The page size, sent as "limit" on the first page or as "count" with an anchor.
     */
    private static final int COUNT = 5;
    private String anchorID;
    private boolean newer;
    private String targetID;

    public ResourceFactory<Activity> comments;
    public Communication communication;

    public GetComments(String targetID, String anchorID, boolean newer) {
        this.targetID = targetID;
        this.newer = newer;
        this.anchorID = anchorID;
    }

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("activities");

        communication.setWAMPRequest(true);
        communication.setOperation(GetSocialCommunication.Operation.READ);

        JsonObject request = new JsonObject();

        // The two request shapes use different keys: the first page gets {"limit":5} and an
        // anchored page gets {"beforeID":id,"count":5} or {"afterID":id,"count":5}.
        if (anchorID == null) {
            request.addProperty("limit", COUNT);
        } else {
            // newer set to true asks for items after the anchor, and false asks for items before
            // it.
            request.addProperty(newer ? "afterID" : "beforeID", anchorID);
            request.addProperty("count", COUNT);
        }

        request.addProperty("target", targetID);

        communication.setRequestBody(request.toString());
        communication.setObserver(new CommunicationObserver(false){
            @Override
            protected void onComplete(Communication communication) {
                if (communication.getResponseCode() == 200) {
                    try {
                        JsonObject responseData = communication.getResponseBodyAsJSONObject();
                        comments = new ResourceFactory<>(Activity.class, responseData);
                        // The parsed list is flipped in place, so callers read the items in the
                        // reverse of the server's order.
                        comments.reverse();
                        callObserversOnSuccess();
                    } catch (ParsingException e) {
                        Log.e(getClass().getSimpleName(), e, e.getMessage());
                        callObserversOnFailure();
                    }
                } else {
                    // Any code other than 200 is routed to the same failure callback as a
                    // transport error.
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
