/*
 * Holds the three chat credentials read from the server.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONObject;

public class ChatSummary extends Resource {
    private String quickBloxAppId;
    private String quickBloxAppAuthKey;
    private String quickBloxAppSecret;

    /**
     * False when any of the three is null, which is what a missing key leaves after parse.
     */
    public boolean hasCredentials() {
        return quickBloxAppId != null && quickBloxAppAuthKey != null && quickBloxAppSecret != null;
    }

    public String getQuickBloxAppId() {
        return quickBloxAppId;
    }

    public String getQuickBloxAppAuthKey() {
        return quickBloxAppAuthKey;
    }

    public String getQuickBloxAppSecret() {
        return quickBloxAppSecret;
    }

	@Override
	protected void parse(JSONObject json) {
        // The null fallback is what lets hasCredentials detect a missing key. The form without a
        // fallback would give an empty string instead.
        quickBloxAppId = json.optString("qb_app_id", null);
        quickBloxAppAuthKey = json.optString("qb_app_auth_key", null);
        quickBloxAppSecret = json.optString("qb_app_secret", null);
	}
}
