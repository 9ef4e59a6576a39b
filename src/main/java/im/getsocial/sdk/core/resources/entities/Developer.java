package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

/**
 * The developer of a game, parsed from an object whose "developer" member holds the entity.
 */
public class Developer extends CoreEntity {

    @Override
    protected void parse(JsonObject json) throws Exception {
        super.parse(json.getAsJsonObject("developer"));
    }
}
