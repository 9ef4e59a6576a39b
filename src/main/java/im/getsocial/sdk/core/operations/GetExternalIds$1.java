/*
 * Completion observer for GetExternalIds. It reads the response's "data" object as a flat map of
 * keys to string values, stores the map on the operation and notifies the operation's observers.
 * Transport failures and ParsingException both end in failure.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonElement;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;

import java.util.HashMap;
import java.util.Map;

class GetExternalIds$1 extends CommunicationObserver {
    final GetExternalIds operation;

    GetExternalIds$1(GetExternalIds operation, boolean flag) {
        super(flag);
        this.operation = operation;
    }

    @Override
    protected void onComplete(Communication communication) {
        try {
            Map<String, String> ids = new HashMap<>();

            // For example, {"data":{"a":"1","b":"2"}} yields a map of a→"1" and b→"2". Each value
            // is read with getAsString.
            for (Map.Entry<String, JsonElement> entry : communication.getResponseBodyAsJSONObject().getAsJsonObject("data").entrySet()) {
                ids.put(entry.getKey(), entry.getValue().getAsString());
            }

            // The map is assigned only after every entry has been read, so a parse failure leaves
            // the earlier externalIds untouched.
            this.operation.externalIds = ids;
            this.operation.callObserversOnSuccess();
        } catch (ParsingException e) {
            this.operation.callObserversOnFailure();
        }

    }

    @Override
    protected void onFailure(Communication communication) {
        this.operation.callObserversOnFailure();
    }
}
