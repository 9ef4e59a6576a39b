/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.customobjects.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Who may read, update and delete a custom object: an access level and the user ids it opens to.
 */
public class QBPermissions {
    private final Map<String, String> levels = new HashMap<String, String>();
    private final Map<String, ArrayList<String>> users = new HashMap<String, ArrayList<String>>();
    private String customObjectId;

    public void setReadPermission(String level, ArrayList<String> userIds) { set("read", level, userIds); }
    public void setUpdatePermission(String level, ArrayList<String> userIds) { set("update", level, userIds); }
    public void setDeletePermission(String level, ArrayList<String> userIds) { set("delete", level, userIds); }

    private void set(String action, String level, ArrayList<String> userIds) {
        levels.put(action, level);
        users.put(action, userIds);
    }

    /**
     * Open to all unless the action is limited to listed users ("open_for_users_ids").
     */
    public boolean allows(String action, int userId) {
        return !"open_for_users_ids".equals(levels.get(action)) || users.get(action).contains(Integer.toString(userId));
    }

    public String getCustomObjectId() { return customObjectId; }
    public void setCustomObjectId(String customObjectId) { this.customObjectId = customObjectId; }
}
