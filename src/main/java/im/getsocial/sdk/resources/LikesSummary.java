/*
 * Holds a like count. The setter notifies listeners through callOnResourceChanged, while parse
 * assigns the count without notifying anyone.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class LikesSummary extends Resource {
    private int numberOfLikes;

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        // getInt throws JSONException when the key is missing or not numeric, which fails the
        // parse.
        numberOfLikes = data.getInt("numberOfLikes");
    }
}
