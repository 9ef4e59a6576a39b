/*
 * Reads the permissions of one custom object from a response. extractEntity runs only for
 * deserializable responses and parses the body as QBPermissions, with
 * QBStringifyArrayListDeserializer handling StringifyArrayList fields. It then cuts the object id
 * out of the raw text and stores it on the permissions.
 */
package com.quickblox.customobjects.result;

import com.b.a.k;
import com.b.a.r;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBPermissions;
import com.quickblox.users.deserializer.QBStringifyArrayListDeserializer;

/**
 * QuickBlox custom object updating permissions result class
 */
public class QBCustomObjectPermissionResult extends Result {

    private QBPermissions permissions;

    /**
     * Returns the initialized instance of {@link QBPermissions} class.
     *
     * @return instance of {@link QBPermissions} class
     */
    public QBPermissions getPermissions() {
        return permissions;
    }


    /**
     * Process the received response.
     */
    protected void processResponse() {
        super.processResponse();

        if (isDeserializable()) {
            extractEntity();
        }
    }


    /**
     * Extracts JSON from server response
     */
    protected void extractEntity() {
        String response = this.response.getRawBody();

        r builder = new r();
        builder.a(StringifyArrayList.class, new QBStringifyArrayListDeserializer());
        k gson = builder.a();

        permissions = gson.a(response, QBPermissions.class);
        // The id is the text after the first occurrence of record_id, stripped of quotes, then of
        // }}, then of colons. For a body ending in "record_id":"abc"}} the segment ":"abc"}}
        // becomes :abc}}, then :abc, then abc.
        String[] strings = response.split("record_id");
        String customObjectId = strings[1];
        customObjectId = customObjectId.replace("\"", "");
        customObjectId = customObjectId.replace("}}", "");
        customObjectId = customObjectId.replace(":", "");
        permissions.setCustomObjectId(customObjectId);
    }

    @Override
    public String toString() {
        return permissions.toString();
    }
}
