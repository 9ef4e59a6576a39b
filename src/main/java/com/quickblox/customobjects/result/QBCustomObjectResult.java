package com.quickblox.customobjects.result;

import com.b.a.k;
import com.b.a.r;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.deserializer.QBCustomObjectDeserializer;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.customobjects.query.QueryBaseCustomObject;

/**
 * QuickBlox custom object result class
 */
public class QBCustomObjectResult extends Result {

    private QBCustomObject one;

    /**
     * Returns the initialized instance of {@link QBCustomObject} class.
     *
     * @return instance of {@link QBCustomObject} class
     */
    public QBCustomObject getCustomObject() {
        return one;
    }

    /**
     * Process the received response.
     */
    protected void processResponse() {
        super.processResponse();

        if (isDeserializable()) {
            extractEntity();

            // Server values are copied into the object the caller passed with the query, so that
            // instance reflects the response. The original object must be a QBCustomObject.
            QBCustomObject originalObject = (QBCustomObject)getQuery().getOriginalObject();
            one.copyFieldsTo(originalObject);
        }
    }


    /**
     * Extracts JSON from server response
     */
    protected void extractEntity() {
        QueryBaseCustomObject qbCustomObjectsQuery = (QueryBaseCustomObject) getQuery();
        // The class name comes from the query's custom object and is handed to the deserializer,
        // so the query must carry a QueryBaseCustomObject with its object set.
        String className = qbCustomObjectsQuery.getCustomObject().getClassName();

        String response = this.response.getRawBody();

        r builder = new r();
        builder.a(QBCustomObject.class, new QBCustomObjectDeserializer(className));
        k event = builder.a();

        one = event.a(response, QBCustomObject.class);
    }
}
