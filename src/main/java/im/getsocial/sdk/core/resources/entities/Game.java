/*
 * Parses a game by unwrapping its "game" object for the shared entity fields, then reads
 * relationshipStatus from the outer object beside it.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.RelationshipStatus;

public class Game extends CoreEntity {

    @Override
    protected void parse(JsonObject json) throws Exception {
        super.parse(json.getAsJsonObject("game"));

        this.relationshipStatus = new ResourceFactory<>(RelationshipStatus.class, json.getAsJsonObject("relationshipStatus")).get(0);
    }
}
