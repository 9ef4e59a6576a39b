package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONObject;

/**
 * Whether the game has push notifications enabled, and the GCM sender id to register with.
 */
public class PushNotificationsSummary extends Resource {
    private boolean enabled;
    private String senderId;

    public boolean getEnabled() {
        return enabled;
    }

    public String getSenderId() {
        return senderId;
    }

    @Override
    protected void parse(JSONObject data) {
        enabled = data.optBoolean("enabled", false);
        senderId = data.optString("sender_id", "");
    }
}
