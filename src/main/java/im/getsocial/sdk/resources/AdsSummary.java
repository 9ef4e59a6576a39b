/*
 * Holds an ads on/off flag and an app id, defaulting to false and an empty string.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsSummary extends Resource {
	
	private boolean enabled = false;
	private String bluTrumpetAppId  = new String();


	public boolean isEnabled() {
		return this.enabled;
	}

	public String getBluTrumpetAppId() {
		return this.bluTrumpetAppId;
	}

	@Override
	protected void parse(JSONObject json) throws JSONException {
		// An absent key falls back to the default, but a present value of the wrong type makes the
		// getter throw.
		enabled = json.has("enabled") ? json.getBoolean("enabled") : false;
		bluTrumpetAppId = json.has("bluTrumpetAppId") ? json.getString("bluTrumpetAppId") : "";
	}

}
