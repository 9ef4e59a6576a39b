/*
 * Holds a rank and a value from required JSON integers, plus an Entity built by ResourceFactory
 * from the nested "user" object.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Score extends Resource {
    private int rank;
    private int value;
    private Entity user;

    public int getRank() {
        return rank;
    }

    public int getValue() {
        return value;
    }

    public Entity getUser() {
        return user;
    }

    @Override
    protected void parse(final JSONObject data) throws ParsingException, JSONException {
        rank = data.getInt("rank");
        value = data.getInt("value");
        // Unlike the getInt calls above, optJSONObject does not throw. It yields null when "user"
        // is absent or not an object, and ResourceFactory then receives that null.
        user = new ResourceFactory<>(Entity.class, data.optJSONObject("user")).get(0);
    }
}
