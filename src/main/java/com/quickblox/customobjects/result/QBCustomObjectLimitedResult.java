/*
 * Builds a page of QBCustomObject items from a fetch response. processResponse runs the base
 * processing and, for deserializable responses, extractEntity. extractEntity reads the class name
 * and paging from the QueryGetCustomObjects that made the request, then parses the body with
 * QBCustomObjectDeserializer bound to that class name. Results are appended to the inherited items
 * list, which subclasses reuse by overriding extractEntity.
 */
package com.quickblox.customobjects.result;

import com.b.a.k;
import com.b.a.r;
import com.quickblox.core.result.LimitedResult;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.model.QBCustomObjectLimited;
import com.quickblox.customobjects.query.QueryGetCustomObjects;

import java.util.ArrayList;

/**
 * QuickBlox custom objects limited result class
 */
public class QBCustomObjectLimitedResult extends LimitedResult<QBCustomObject> {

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
        QueryGetCustomObjects qbCustomObjectsQuery = (QueryGetCustomObjects) getQuery();
        String className = qbCustomObjectsQuery.getClassName();

        // Paging from the request is recorded first, so those values stand when the response
        // carries no skip or limit of its own.
        if (qbCustomObjectsQuery.getRequestBuilder() != null) {
            setPagesSkip(qbCustomObjectsQuery.getRequestBuilder().getPagesSkip());
            setPagesLimit(qbCustomObjectsQuery.getRequestBuilder().getPagesLimit());
        }

        String response = this.response.getRawBody();

        r builder = new r();
        builder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        k gson = builder.a();

        QBCustomObjectLimited customEventMulti = gson.a(response, QBCustomObjectLimited.class);
        // A null items list means the body holds one object rather than a wrapped page, so the
        // same body is parsed again as a single QBCustomObject and appended.
        if (customEventMulti.getItems() == null) {
            r builder2 = new r();
            builder2.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
            k event = builder2.a();
            QBCustomObject one = event.a(response, QBCustomObject.class);
            items.add(one);
        } else {
            // Server-reported skip and limit replace the request values only when present; for
            // example, a request limit of 100 and a response limit of 50 leaves pagesLimit at 50.
            if (customEventMulti.getSkip() != null) {
                pagesSkip = customEventMulti.getSkip();
            }
            if (customEventMulti.getLimit() != null) {
                pagesLimit = customEventMulti.getLimit();
            }
            items.addAll(customEventMulti.getItems());
        }
    }

    public ArrayList<QBCustomObject> getCustomObjects() {
        return items;
    }

    public void setCustomObjects(ArrayList<QBCustomObject> customObjects) {
        this.items = customObjects;
    }
}
