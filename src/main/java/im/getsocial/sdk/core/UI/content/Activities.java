/*
 * Loads the activity feed from the GetSocial API over WAMP as soon as the view is built, and shows
 * each activity as one text line. The feed can be narrowed to a group and tags. The request body
 * is a JSON object, and the answer is parsed into Activity resources. On success, on a parse error
 * and on failure, the code ends in the base view's showLines, which turns off the loading state.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.Activity;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed: the game's global feed, or a group's feed filtered by tags, newest first.
 */
public class Activities extends EntityListView {

    private String group;
    private String tags;

    public Activities(Context context) {
        this(context, null, null);
    }

    public Activities(Context context, String group, String tags) {
        super(context, "No activities yet");
        this.group = group;
        this.tags = tags;
        load();
    }

    @Override
    void load() {
        GetSocialCommunication communication = new GetSocialCommunication("activities");
        // As a WAMP request, the uri "activities" is sent as is, without the API prefix in front.
        communication.setWAMPRequest(true);
        communication.setUseCacheRead(false);
        JsonObject request = new JsonObject();
        // Each filter is sent only when it is set; with neither, the body is the empty object
        // "{}".
        if (group != null) {
            request.addProperty("group", group);
        }
        if (tags != null) {
            request.addProperty("tags", tags);
        }
        communication.setRequestBody(request.toString());
        communication.setObserver(new CommunicationObserver(true) {
            @Override
            protected void onComplete(Communication comm) {
                List<String> lines = new ArrayList<>();
                try {
                    // Null entries are skipped, and a parse error partway keeps the lines read
                    // before it.
                    for (Activity activity : new ResourceFactory<>(Activity.class, comm.getResponseBodyAsJSONObject())) {
                        if (activity != null) {
                            // Each line is the owner's display name, a colon and the text, as in
                            // "<name>: hello".
                            lines.add(activity.getOwner().getDisplayName() + ": " + activity.getText());
                        }
                    }
                } catch (ParsingException e) {
                    Log.w("Activities", e, "Activities not read");
                }
                showLines(lines);
            }

            @Override
            protected void onFailure(Communication comm) {
                // An empty list ends the loading state, so the empty text shows instead of a blank
                // screen.
                showLines(new ArrayList<String>());
            }
        });
        communication.run();
    }
}
