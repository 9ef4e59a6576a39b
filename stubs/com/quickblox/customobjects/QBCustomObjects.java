/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.customobjects;

import android.os.Bundle;

import com.quickblox.core.QBServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class QBCustomObjects {
    private static int currentUserId() throws QBResponseException {
        if (QBServer.getCurrentUser() == null) {
            throw new QBResponseException("Unauthorized");
        }
        return QBServer.getCurrentUser().getId();
    }

    public static ArrayList<QBCustomObject> getObjects(String className, QBRequestGetBuilder builder, Bundle bundle) throws QBResponseException {
        int me = currentUserId();
        List<QBCustomObject> readable = new ArrayList<QBCustomObject>();
        synchronized (QBServer.class) {
            for (QBCustomObject object : QBServer.getObjects(className)) {
                if (object.getPermission() == null || object.getPermission().allows("read", me)) {
                    QBCustomObject copy = new QBCustomObject();
                    object.copyFieldsTo(copy);
                    readable.add(copy);
                }
            }
        }
        return builder.apply(readable, new QBRequestGetBuilder.Fields<QBCustomObject>() {
            @Override
            public Map<String, Object> fields(QBCustomObject object) {
                Map<String, Object> fields = new HashMap<String, Object>(object.getFields());
                fields.put("_id", object.getCustomObjectId());
                fields.put("user_id", object.getUserId());
                return fields;
            }
        });
    }

    public static QBCustomObject createObject(QBCustomObject object) throws QBResponseException {
        int me = currentUserId();
        QBCustomObject stored = new QBCustomObject();
        synchronized (QBServer.class) {
            // Ids here are random UUID strings, whereas the QuickBlox server issues its own
            // 24-character hexadecimal object ids.
            object.setCustomObjectId(UUID.randomUUID().toString());
            object.setUserId(me);
            object.copyFieldsTo(stored);
            QBServer.getObjects(object.getClassName()).add(stored);
        }
        return object;
    }

    /**
     * Sets the given fields (and permissions, if any) on the stored object of that id.
     */
    public static QBCustomObject updateObject(QBCustomObject object) throws QBResponseException {
        int me = currentUserId();
        synchronized (QBServer.class) {
            for (QBCustomObject stored : QBServer.getObjects(object.getClassName())) {
                if (stored.getCustomObjectId().equals(object.getCustomObjectId())) {
                    if (stored.getPermission() != null && !stored.getPermission().allows("update", me)) {
                        throw new QBResponseException("Forbidden");
                    }
                    stored.getFields().putAll(object.getFields());
                    if (object.getPermission() != null) {
                        stored.setPermission(object.getPermission());
                    }
                    stored.copyFieldsTo(object);
                    return object;
                }
            }
        }
        throw new QBResponseException("Not found");
    }
}
