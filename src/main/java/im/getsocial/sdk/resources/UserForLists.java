/*
 * Wraps one UserBasicForLists parsed from a required nested "user" object. Notification uses it
 * for origins and user subjects, so that JSON needs this extra level of nesting.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UserForLists extends Resource {
    private UserBasicForLists user;

    public UserBasicForLists getUser() {
        return user;
    }

    @Override
    protected void parse(JSONObject data) throws ParsingException, JSONException {
        user = new ResourceFactory<>(UserBasicForLists.class, data.getJSONObject("user")).get(0);
    }
}
