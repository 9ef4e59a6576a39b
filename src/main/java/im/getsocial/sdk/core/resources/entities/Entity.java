/*
 * Base for parsed entities such as users, games and activities. It requires a non-null guid under
 * data and keeps the raw JSON text as its toString value. getEntity is a factory that picks the
 * concrete class either from a wrapper key or from the prefix of a uri field. It hands the chosen
 * JSON to ResourceFactory and returns the factory's first result.
 */
package im.getsocial.sdk.core.resources.entities;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.util.GsonHelper;

public class Entity extends Resource {

    private String guid;
    /**
     * Holds the JSON text given to parse, so toString returns null until parse has run.
     */
    private String toString;

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String toString() {
        return this.toString;
    }

    @Override
    protected void parse(JsonObject json) throws Exception {
        // A guid that is missing or JSON null aborts parsing with an exception, so every parsed
        // entity has a guid.
        if(GsonHelper.isNull(json.getAsJsonObject("data").get("guid"))) {
            throw new Exception("Can't parse entity with null guid");
        }
        this.guid = json.getAsJsonObject("data").get("guid").getAsString();
        this.toString = json.toString();
    }

    public static Entity getEntity(JsonObject json) throws ParsingException {

        // Wrapper keys are checked in a fixed order (user, game, developer, notification,
        // activity), and the first match wins. Its inner object is passed on.
        if(json.has("user")) {
            return new ResourceFactory<>(InternalUser.class, json.getAsJsonObject("user")).get(0);
        } else if(json.has("game")) {
            return new ResourceFactory<>(Game.class, json.getAsJsonObject("game")).get(0);
        } else if(json.has("developer")) {
            return new ResourceFactory<>(Developer.class, json.getAsJsonObject("developer")).get(0);
        } else if(json.has("notification")) {
            return new ResourceFactory<>(Notification.class, json.getAsJsonObject("notification")).get(0);
        } else if(json.has("activity")) {
            return new ResourceFactory<>(Activity.class, json.getAsJsonObject("activity")).get(0);
        } else if(json.has("uri")) {
            if(json.get("uri").getAsString().startsWith("users")) {
                return new ResourceFactory<>(InternalUser.class, json).get(0);
            } else if(json.get("uri").getAsString().startsWith("games")) {
                return new ResourceFactory<>(Game.class, json).get(0);
            } else if(json.get("uri").getAsString().startsWith("developers")) {
                return new ResourceFactory<>(Developer.class, json).get(0);
            } else if(json.get("uri").getAsString().startsWith("notifications")) {
                return new ResourceFactory<>(Notification.class, json).get(0);
            } else if(json.get("uri").getAsString().startsWith("activities")) {
                return new ResourceFactory<>(Activity.class, json).get(0);
            }
        }

        // Reached when neither a wrapper key nor a known uri prefix matches, so callers receive
        // null, not an exception.
        return null;

    }
}
