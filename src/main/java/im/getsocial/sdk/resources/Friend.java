/*
 * Holds a friend from a login provider: the provider, the user's id there, an avatar and a display
 * name.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend extends Resource {
	private String provider;
	private String userProviderId;
	private String avatar;
	private String displayName;

	public String getProvider() {
		return provider;
	}

	public String getUserProviderId() {
		return userProviderId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// All four keys are required. getString throws JSONException on a missing one, and the
		// parsing ResourceFactory constructor wraps that in ParsingException.
		provider = json.getString("provider");
		userProviderId = json.getString("user_provider_id");
		avatar = json.getString("avatar");
		displayName = json.getString("display_name");
	}
}
