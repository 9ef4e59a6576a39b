/*
 * Extends EntityBasic parsing with three user fields, read from the same object after the parent's
 * fields.
 */
package im.getsocial.sdk.resources;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasic extends EntityBasic {

    private String email;
    private String quickBloxId;
    private String inviteUrl;

    public String getEmail() {
        return email;
    }

    public String getQuickBloxId() {
        return quickBloxId;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        super.parse(data);
        // Defaults differ: email and inviteUrl fall back to the empty string, but quickBloxId
        // falls back to null, so only it needs a null check.
        email = data.optString("email");
        quickBloxId = data.optString("quickblox_id", null);
        inviteUrl = data.optString("invite_url", "");
    }
}
