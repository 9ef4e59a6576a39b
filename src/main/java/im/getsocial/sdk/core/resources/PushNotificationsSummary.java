/*
 * Holds the push-notification switch and a sender id. Both are optional in the data and default to
 * false and an empty string.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;
import im.getsocial.sdk.core.util.GsonHelper;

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
  protected void parse(JsonObject data) {
    enabled = GsonHelper.asBoolean(data.get("enabled"), false);
    senderId = GsonHelper.asString(data.get("sender_id"), "");
  }
}
