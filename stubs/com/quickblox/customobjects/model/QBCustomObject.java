/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.customobjects.model;

import java.util.HashMap;

public class QBCustomObject {
    private String className, customObjectId;
    private Integer userId;
    private HashMap<String, Object> fields = new HashMap<String, Object>();
    private QBPermissions permission;

    public QBCustomObject() {
    }

    public QBCustomObject(String className) {
        this.className = className;
    }

    public QBCustomObject(String className, String customObjectId) {
        this.className = className;
        this.customObjectId = customObjectId;
    }

    public String getClassName() { return className; }
    public String getCustomObjectId() { return customObjectId; }
    public void setCustomObjectId(String customObjectId) { this.customObjectId = customObjectId; }
    public Integer getUserId() { return userId; }
    public void setUserId(Integer userId) { this.userId = userId; }
    public HashMap<String, Object> getFields() { return fields; }
    public void put(String field, Object value) { fields.put(field, value); }
    public QBPermissions getPermission() { return permission; }
    public void setPermission(QBPermissions permission) { this.permission = permission; }

    public void copyFieldsTo(QBCustomObject object) {
        object.className = className;
        object.customObjectId = customObjectId;
        object.userId = userId;
        object.fields = new HashMap<String, Object>(fields);
        object.permission = permission;
    }
}
