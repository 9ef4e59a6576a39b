/*
 * Reads the unread notification count and a timestamp from the data object; both keys are
 * required.
 */
package im.getsocial.sdk.core.resources;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.resource.Resource;

public class NotificationsSummary extends Resource {
  private int unreadNotificationsCount;
  private long timestamp;
  
  public int getUnreadNotificationsCount() {
    return unreadNotificationsCount;
  }
  
  public long getTimestamp() {
    return timestamp;
  }
  
  @Override
  protected void parse(JsonObject data) {
    // The JSON key is unreadNotificationsCounter, and ts holds the timestamp.
    unreadNotificationsCount = data.get("unreadNotificationsCounter").getAsInt();
    timestamp = data.get("ts").getAsLong();
  }
}
