/*
 * Holds a comment count. The setter notifies listeners through callOnResourceChanged, while parse
 * assigns the count without notifying anyone.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsSummary extends Resource {
    private int numberOfComments;

    public int getNumberOfComments() {
        return numberOfComments;
    }

    public void setNumberOfComments(int numberOfComments) {
        this.numberOfComments = numberOfComments;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        // getInt throws JSONException when the key is missing or not numeric, which fails the
        // parse.
        numberOfComments = data.getInt("numberOfComments");
    }
}
