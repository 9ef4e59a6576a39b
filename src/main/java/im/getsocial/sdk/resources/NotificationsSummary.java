/*
 * Holds the unread count from the required "unreadNotificationsCounter" key. parse throws
 * JSONException if that key is absent or not an integer.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsSummary extends Resource {
    private int unreadNotificationsCount;

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    @Override
    protected void parse(JSONObject data) throws JSONException {
        unreadNotificationsCount = data.getInt("unreadNotificationsCounter");
    }
}
