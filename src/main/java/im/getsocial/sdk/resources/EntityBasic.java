/*
 * Holds an entity's identifier, display name, avatar and free-form properties. The two setters
 * change a field and notify observers directly.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityBasic extends Resource {
    private String guid;
    private String displayName;
    private String avatar;
    private JSONObject properties;

    public String getGuid() {
        return guid;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDisplayName() {
        return displayName;
    }

    public JSONObject getProperties() {
        return properties;
    }

    public String getInviteImage() {
        return properties.optString("invite_image");
    }

    /**
     * This bypasses update, so the stored source is unchanged. A later update with the same JSON
     * neither reparses nor restores the old avatar.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
        callOnResourceChanged();
    }

    public void setProperties(JSONObject properties) {
        this.properties = properties;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        guid = json.getString("guid");
        avatar = json.optString("avatar");
        displayName = json.getString("display_name");

        // isNull is true for a missing key as well as for a JSON null, so properties is never null
        // after parse.
        if (!json.isNull("properties")) {
            properties = json.getJSONObject("properties");
        } else {
            properties = new JSONObject("{}");
        }
    }
}
