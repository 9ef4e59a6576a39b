/*
 * Holds a guid, an avatar and a display name from required JSON strings. parse throws
 * JSONException at the first missing key, unlike the optional fields read by UserBasic.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasicForLists extends Resource {
    private String guid;
    private String avatar;
    private String displayName;

    public String getGuid() {
        return guid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        guid = data.getString("guid");
        avatar = data.getString("avatar");
        displayName = data.getString("display_name");
    }
}
