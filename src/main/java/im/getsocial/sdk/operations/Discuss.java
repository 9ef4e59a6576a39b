/*
 * Turns the comma-separated tags into a trimmed JSON array and puts image, button text and action
 * into a properties object. The comment goes through GetSocial's user-generated-content hook,
 * which may change the text or block the post by returning null. The properties are sent as a JSON
 * string, together with the user's guid as owner, the target and the tags, in a CREATE on
 * activities. A JSONException while building the request reports failure before anything is sent.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an activity on the game, or a comment on another activity (the target), with optional
 * image, call-to-action button and comma-separated tags.
 */
public class Discuss extends Operation {
    public String tags;
    public String image;
    public String comment;
    public String target;
    public String action;
    public String buttonText;

    public boolean contentNotApproved = false;

    @Override
    public void execute() {
        try {
            JSONArray jsonTags = new JSONArray();
            if (tags != null) {
                // String.split drops trailing empty pieces. So "a, b ,c" gives ["a","b","c"] and
                // "a," gives ["a"], while ",a" keeps a leading "" and gives ["", "a"].
                for (String tag : tags.split(",")) {
                    jsonTags.put(tag.trim());
                }
            }

            JSONObject properties = new JSONObject();
            if (image != null) {
                properties.put("image_list", new JSONArray().put(image));
            }
            if (buttonText != null) {
                properties.put("button_text", buttonText);
            }
            if (action != null) {
                properties.put("action", action);
            }

            // A null or empty comment sends no text field and never calls the hook.
            if (comment != null && !comment.isEmpty()) {
                // The content counts as an activity only when the target equals the game's guid.
                // Any other target, or a session without a game, makes it a comment.
                boolean onGame = session.has(Session.Entity.Type.GAME) && session.get(Session.Entity.Type.GAME).getGuid().equals(target);
                String text = GetSocial.getInstance().onUserGeneratedContentIntent(onGame ? GetSocial.CONTENT_TYPE_ACTIVITY : GetSocial.CONTENT_TYPE_COMMENT, comment);
                // contentNotApproved is set only on this path. It tells a blocked post apart from
                // a network or server failure, and in that case no request is sent.
                if (text == null) {
                    contentNotApproved = true;
                    callObserversOnFailure();
                    return;
                }
                properties.put("text", text);
            }

            JSONObject request = new JSONObject();
            // Properties travel as a string embedded in the request JSON rather than as a nested
            // object.
            request.put("properties", properties.toString());
            request.put("owner", session.get(Session.Entity.Type.USER).getGuid());
            request.put("target", target);
            request.put("tags", jsonTags);

            GetSocialCommunication communication = new GetSocialCommunication("activities");
            communication.setOperation(GetSocialCommunication.Operation.CREATE);
            communication.setRequestBody(request.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    int code = ((GetSocialCommunication) communication).getApiResponseCode();
                    // Only these three codes count as success; for example, a 204 reply is
                    // reported as failure.
                    if (code == 200 || code == 201 || code == 202) {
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
            communicator.submit(communication);
        } catch (JSONException e) {
            Log.e(e, e.getMessage());
            callObserversOnFailure();
        }
    }
}
