/*
 * Parses the outcome of a custom-object delete into one QBCustomObjectDeleted and exposes its
 * three id lists. processResponse calls extractEntity only for deserializable responses, and
 * extractEntity parses the raw body with no custom deserializers registered.
 */
package com.quickblox.customobjects.result;

import com.b.a.k;
import com.quickblox.core.result.Result;
import com.quickblox.customobjects.model.QBCustomObjectDeleted;

import java.util.ArrayList;

/**
 * QuickBlox custom objects deleting result class
 */
public class QBCustomObjectDeletedResult extends Result {

    private QBCustomObjectDeleted eventsDeleted;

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

        k gson = new k();

        eventsDeleted = gson.a(response, QBCustomObjectDeleted.class);
    }

    /**
     * Each getter delegates to eventsDeleted, so call it only after extractEntity has run; until
     * then the field is null and the call throws NullPointerException.
     */
    public ArrayList<String> getNotFound() {
        return eventsDeleted.getNotFound();
    }

    public ArrayList<String> getWrongPermissions() {
        return eventsDeleted.getWrongPermissions();
    }

    public ArrayList<String> getDeleted() {
        return eventsDeleted.getDeleted();

    }

}
