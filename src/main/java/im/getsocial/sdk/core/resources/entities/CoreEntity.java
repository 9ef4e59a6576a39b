/*
 * Holds the display fields shared by users and games: avatar URL, display name and a free-form
 * properties object. These are read from the entity's data block after Entity.parse has taken the
 * guid. Each setter stores its value and then calls callOnResourceChanged. relationshipStatus is
 * left for subclasses to fill.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resources.RelationshipStatus;
import im.getsocial.sdk.core.util.GsonHelper;

public class CoreEntity extends Entity {

    private String avatarUrl;
    private String displayName;
    private JsonObject properties;
    protected RelationshipStatus relationshipStatus;

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public JsonObject getProperties() {
        return this.properties;
    }

    public RelationshipStatus getRelationshipStatus() {
        return this.relationshipStatus;
    }


    public void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        callOnResourceChanged();
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        callOnResourceChanged();
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
        callOnResourceChanged();
    }

    @Override
    protected void parse(JsonObject json) throws Exception {
        super.parse(json);
        JsonObject data = json.getAsJsonObject("data");


        // A missing avatar becomes "" rather than null.
        this.avatarUrl = GsonHelper.asString(data.get("avatar"), "");

        // name cannot be null
        this.displayName = data.get("display_name").getAsString();

        // properties can be null
        if(GsonHelper.isNull(data.get("properties"))) {
            // Substituting an empty object keeps getProperties non-null after parse, which the
            // property getters of AuthGame rely on.
            this.properties = new JsonObject();
        } else {
            this.properties = data.getAsJsonObject("properties");
        }

    }

}
