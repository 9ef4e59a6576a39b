package im.getsocial.sdk.core.resources.entities;

import com.google.gson.aa;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.Notification;
import im.getsocial.sdk.core.util.GsonHelper;

/**
 * Resource identified by a guid. toString returns the JSON it was parsed from.
 */
public class Entity extends Resource {

    private String guid;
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
    protected void parse(aa json) throws Exception {
        // The guid is required. A missing or null guid throws before any field is set.
        if(GsonHelper.isNull(json.e("data").c("guid"))) {
            throw new Exception("Can't parse entity with null guid");
        }
        this.guid = json.e("data").c("guid").c();
        // Stays null until parse runs.
        this.toString = json.toString();
    }

    /**
     * Keys are tried in this order: user, game, developer, notification, activity. If none match,
     * the "uri" prefix decides the type, and null is returned when nothing matches.
     */
    public static Entity getEntity(aa json) throws ParsingException {

        if(json.b("user")) {
            return new ResourceFactory<>(InternalUser.class, json.e("user")).get(0);
        } else if(json.b("game")) {
            return new ResourceFactory<>(Game.class, json.e("game")).get(0);
        } else if(json.b("developer")) {
            return new ResourceFactory<>(Developer.class, json.e("developer")).get(0);
        } else if(json.b("notification")) {
            return new ResourceFactory<>(Notification.class, json.e("notification")).get(0);
        } else if(json.b("activity")) {
            return new ResourceFactory<>(Activity.class, json.e("activity")).get(0);
        } else if(json.b("uri")) {
            // In the uri branch the object itself is parsed, not a nested member, so it must carry
            // the layout the chosen subtype's parse expects.
            if(json.c("uri").c().startsWith("users")) {
                return new ResourceFactory<>(InternalUser.class, json).get(0);
            } else if(json.c("uri").c().startsWith("games")) {
                return new ResourceFactory<>(Game.class, json).get(0);
            } else if(json.c("uri").c().startsWith("developers")) {
                return new ResourceFactory<>(Developer.class, json).get(0);
            } else if(json.c("uri").c().startsWith("notifications")) {
                return new ResourceFactory<>(Notification.class, json).get(0);
            } else if(json.c("uri").c().startsWith("activities")) {
                return new ResourceFactory<>(Activity.class, json).get(0);
            }
        }

        return null;

    }
}
