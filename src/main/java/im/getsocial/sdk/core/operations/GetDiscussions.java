/*
 * Reads a page of the app's activity feed from a named group, or "recent" when none is given.
 * execute sends a WAMP READ whose URI is computed on demand from the session's app guid, with an
 * APP entity required in the session. The request carries paging, a total count, the device's
 * time-zone offset and the current time in seconds. Parsed activities go into the activities field
 * before observers are notified.
 */
package im.getsocial.sdk.core.operations;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;

import java.util.TimeZone;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.Log;

public class GetDiscussions extends Operation {
    static final String TAG = GetDiscussions.class.getName();

    private String anchorID;
    private boolean newer;
    private int totalCount;

    private static final int COUNT = 15;

    public ResourceFactory<Activity> activities;
    String group;

    /**
     * A null, empty or blank group falls back to "recent"; any other group is percent-encoded.
     */
    public GetDiscussions(String anchorID, boolean newer, int totalCount, String group) {
        this.anchorID = anchorID;
        this.newer = newer;
        this.totalCount = totalCount;

        if (group == null || group.trim().isEmpty()) {
            this.group = "recent";
        } else {
            // Uri.encode escapes the name so it stays a single path segment, for example "my
            // group" becomes "my%20group".
            this.group = Uri.encode(group);
        }
    }

    @Override
    public void execute() {
        final GetSocialCommunication communication = new GetSocialCommunication() {
            @Override
            public String getUri() {
                // Built when requested, from the session's app entity at that moment.
                return "games/" + session.get(Session.Entity.Type.APP).getGuid() + "/activities/" + group;
            }
        };

        communication.setWAMPRequest(true);

        // The APP entity is required because getUri reads its guid to build the path.
        communication.setSessionRequirements(new Session.Entity.Type[]{Session.Entity.Type.APP});
        communication.setOperation(GetSocialCommunication.Operation.READ);

        JsonObject request = new JsonObject();

        // Without an anchor the first page is sent as {"limit":[0,15]}; with one, afterID or
        // beforeID is sent together with count 15.
        if (anchorID == null) {
            JsonArray limit = new JsonArray();
            limit.add(0);
            limit.add(COUNT);
            request.add("limit", limit);
        } else {
            request.addProperty(newer ? "afterID" : "beforeID", anchorID);
            request.addProperty("count", COUNT);
        }

        request.addProperty("totalCount", totalCount);

        // getRawOffset is in milliseconds and excludes daylight saving, so UTC+2 gives 7200000 /
        // 1000 = 7200 seconds.
        request.addProperty("offsetFromGMT", TimeZone.getDefault().getRawOffset() / 1000);
        // Current Unix time in whole seconds.
        request.addProperty("timestamp", System.currentTimeMillis() / 1000);

        communication.setRequestBody(request.toString());

        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                try {
                    // There is no response-code check, so any body that parses as activities
                    // counts as success.
                    activities = new ResourceFactory<>(Activity.class, communication.getResponseBodyAsJSONObject());
                    callObserversOnSuccess();
                } catch (ParsingException exception) {
                    Log.e(this.getClass().getSimpleName(), exception, exception.getMessage());
                    callObserversOnFailure();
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
