/*
 * Turns a file-upload response into a QBCustomObjectFileField. processResponse runs the base
 * processing first, and only when the response is deserializable does extractEntity parse the raw
 * body, with QBCOFieldDeserializer registered for that type. getCustomObjectFileField returns the
 * parsed field, or null if extraction never ran.
 */
package com.quickblox.customobjects.result;

import com.b.a.k;
import com.b.a.r;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.deserializer.QBCOFieldDeserializer;
import com.quickblox.customobjects.model.QBCustomObjectFileField;

/**
 * QuickBlox file upload result class
 */
public class QBCOFileUploadResult extends Result {

    private QBCustomObjectFileField one;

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
        builder.a(QBCustomObjectFileField.class, new QBCOFieldDeserializer(QBCustomObjectFileField.class));
        k gson = builder.a();

        one = gson.a(response, QBCustomObjectFileField.class);
    }

    public QBCustomObjectFileField getCustomObjectFileField() {
        return one;
    }
}
