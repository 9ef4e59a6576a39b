package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An invite channel the game offers: its provider id, the localisable title and description (as
 * JSON text), image, order, the invite texts and, for app-based channels, the intent properties.
 */
public class InviteProvider extends Resource {
    public String provider;
    public String title;
    public String description;
    public String imageUrl;
    public int displayOrder;
    public String inviteImageUrl;
    public String inviteSubject;
    public String inviteText;
    public JSONObject properties;

    @Override
    protected void parse(JSONObject data) throws JSONException {
        provider = data.getString("id");
        title = String.valueOf(data.get("name"));
        description = String.valueOf(data.opt("description"));
        imageUrl = data.optString("image_url");
        displayOrder = data.optInt("display_order");
        inviteImageUrl = data.optString("invite_image_url", "");
        inviteSubject = data.has("invite_subject") ? String.valueOf(data.get("invite_subject")) : "";
        inviteText = data.has("invite_text") ? String.valueOf(data.get("invite_text")) : "";
        properties = data.optJSONObject("properties");
    }
}
