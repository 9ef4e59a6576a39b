/*
 * Adds an invite url to EntityBasic and reads game settings from its properties object, each with
 * a default when the key is absent.
 */
package im.getsocial.sdk.resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBasic extends EntityBasic {
	private String inviteUrl;

	public String getInviteUrl() {
		return inviteUrl;
	}

	public String getInviteSubject() {
		return getProperties().optString("invite_subject");
	}

	public String getInviteText() {
		return getProperties().optString("invite_text");
	}

	@Override
	public String getInviteImage() {
		return getProperties().optString("invite_image");
	}

	public boolean isSdkDisabled() {
		return getProperties().optBoolean("sdk_disabled", false);
	}
	
	public boolean isChatDisabled() {
		return getProperties().optBoolean("chat_disabled", false);
	}
	
	public JSONArray getAnalyticsDisabledEvents() {
		return getProperties().optJSONArray("analytics_disabled_events");
	}
	
	public boolean getAnalyticsTrackPeople() {
		// Unlike the other flags, this one defaults to true.
		return getProperties().optBoolean("analytics_track_people", true);
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// super.parse runs first, so properties is set before any accessor reads it. invite_url is
		// required.
		super.parse(json);
		inviteUrl = json.getString("invite_url");
	}
}
