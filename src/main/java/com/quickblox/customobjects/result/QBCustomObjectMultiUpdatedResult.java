/*
 * Collects the results of a batch update. The inherited processResponse calls this extractEntity
 * for deserializable responses. It parses the body as QBCustomObjectMultiUpdated, using
 * QBCustomObjectDeserializer bound to the class name of the QueryUpdateCustomObjects request. It
 * then appends the updated objects to the inherited items list and keeps the ids reported as not
 * found. Unlike the parent, it sets no paging values.
 */
package com.quickblox.customobjects.result;

import com.b.a.k;
import com.b.a.r;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBCustomObjectMultiUpdated;
import com.quickblox.customobjects.query.QueryUpdateCustomObjects;

import java.util.ArrayList;

/**
 * QuickBlox custom objects multi updating result class
 */
public class QBCustomObjectMultiUpdatedResult extends QBCustomObjectLimitedResult {

    private ArrayList<String> notFoundIds;

    /**
     * Extracts JSON from server response
     */
    protected void extractEntity() {
        QueryUpdateCustomObjects queryUpdate = (QueryUpdateCustomObjects) getQuery();
        String className = queryUpdate.getClassName();

        String response = this.response.getRawBody();

        r builder = new r();
        builder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        k gson = builder.a();

        QBCustomObjectMultiUpdated customEventMulti = gson.a(response, QBCustomObjectMultiUpdated.class);

        items.addAll(customEventMulti.getItems());
        notFoundIds = customEventMulti.getNotFound();
    }

    public ArrayList<String> getNotFoundIds() {
        return notFoundIds;
    }
}
