/*
 * Holds two follow flags read from required JSON booleans. parse throws JSONException when either
 * is missing.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationshipStatus extends Resource {
    private boolean isFollowing;
    private boolean isFollower;

    
    public boolean isFollowing() {
        return isFollowing;
    }

    
    public boolean isFollower() {
        return isFollower;
    }

    /**
     * Only this flag has a setter, and it calls callOnResourceChanged after storing the value.
     * isFollower changes only through parse.
     */
    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
        callOnResourceChanged();
    }
    
    @Override
    protected void parse(JSONObject data) throws JSONException {
        isFollowing = data.getBoolean("isFollowing");
        isFollower = data.getBoolean("isFollower");
    }
}
