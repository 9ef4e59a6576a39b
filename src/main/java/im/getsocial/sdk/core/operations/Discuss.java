/*
 * Creates a post by sending a WAMP CREATE request to the "activities" endpoint. The request is
 * built from the public fields the caller sets before execute runs. Tags arrive as one
 * comma-separated string and become a trimmed JSON array. Image, button text, action and text go
 * into a properties object, which is sent as a JSON string rather than a nested object. Non-empty
 * comment text first passes through the SDK's user-generated-content hook, and a null result stops
 * the post with a failure. Observers hear success only on a 200, 201 or 202 response.
 */
package im.getsocial.sdk.core.operations;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import java.util.Arrays;

public class Discuss extends Operation {
    public String tags;
    public String image;
    public String comment;
    public String target;
    public String action;
    public String buttonText;

    /**
     * Becomes true only when the content hook returns null, so a failure listener can tell a
     * rejected text apart from a build or network failure.
     */
    public boolean contentNotApproved = false;

    @Override
    public void execute() {

        try {
            JsonArray joTags = new JsonArray();
            if (tags != null) {
                // For example, "a, b ,c" gives the tags "a", "b" and "c". Trailing commas add
                // nothing because String.split drops trailing empty strings, but ",," in the
                // middle yields an empty tag.
                for (String tag : Arrays.asList(tags.split(","))) {
                    joTags.add(tag.trim());
                }
            }

            GetSocialCommunication communication = new GetSocialCommunication("activities");
            communication.setWAMPRequest(true);
            communication.setOperation(GetSocialCommunication.Operation.CREATE);

            JsonObject request = new JsonObject();
            JsonObject properties = new JsonObject();

            if(image != null){
                JsonArray imageList = new JsonArray();
                imageList.add(image);
                properties.add("image_list", imageList);
            }

            if (buttonText != null) {
                properties.addProperty("button_text", buttonText);
            }

            if(action != null){
                properties.addProperty("action", action);
            }

            String commentString = null;

            // Empty text skips the hook, so commentString stays null and no "text" property is
            // sent.
            if (comment != null && !comment.isEmpty()) {
                // Posts on the app itself are activities, anything else is a comment
                GetSocial.ContentSource source = TextUtils.equals(target, session.get(Session.Entity.Type.APP).getGuid()) ? GetSocial.ContentSource.ACTIVITY : GetSocial.ContentSource.COMMENT;
                // The hook may rewrite the text, and the string it returns is what gets posted,
                // not the raw comment.
                commentString = GetSocial.getInstance().onUserGeneratedContentIntent(source, comment);
                if (commentString == null) {
                    contentNotApproved = true;
                    callObserversOnFailure();
                    return;
                }
            }

            if(commentString != null){
                properties.addProperty("text", commentString);
            }
            // The properties object is serialized to a string here, so the server receives a
            // string value inside the request JSON.
            request.addProperty("properties", properties.toString());
            // The owner is the user entity's toString, read from the Session singleton rather than
            // from the operation's session field.
            request.addProperty("owner", Session.getInstance().get(Session.Entity.Type.USER).toString());
            request.addProperty("target", target);
            request.add("tags", joTags);
            communication.setRequestBody(request.toString());

            communication.setObserver(new CommunicationObserver(false){
                @Override
                protected void onComplete(Communication communication) {
                    // Every other code, including other 2xx codes, takes the failure path.
                    if ((communication.getResponseCode() == 200) || (communication.getResponseCode() == 202) || (communication.getResponseCode() == 201)) {
                        callObserversOnSuccess();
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
        } catch (Exception e) {
            // Exceptions while building the request are logged, and observers get a failure.
            Log.e(e, "");
            // Observers still get exactly one failure callback, so callers waiting on this
            // operation are not left hanging.
            callObserversOnFailure();
        }
    }
}
