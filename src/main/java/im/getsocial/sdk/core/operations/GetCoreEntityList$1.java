package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.util.Log;

/**
 * Observer for GetCoreEntityList that fills coreEntities from the response's "data" array.
 */
class GetCoreEntityList$1 extends CommunicationObserver {
    final GetCoreEntityList operation;

    GetCoreEntityList$1(GetCoreEntityList operation, boolean flag) {
        super(flag);
        this.operation = operation;
    }

    @Override
    protected void onComplete(Communication communication) {
        // The list is replaced before parsing. After a failure, callers see an empty or partly
        // filled list, not the previous one.
        this.operation.coreEntities = new ResourceFactory<>(CoreEntity.class);

        // The response code is not checked. Any exception, including a missing "data" array or an
        // entry that is not a CoreEntity, becomes a failure.
        try {
            JsonObject response = communication.getResponseBodyAsJSONObject();
            JsonArray jaEntities = response.getAsJsonArray("data");
            int length = jaEntities.size();

            for (int i = 0; i < length; ++i) {
                this.operation.coreEntities.add((CoreEntity) Entity.getEntity(jaEntities.get(i).getAsJsonObject()));
            }

            this.operation.callObserversOnSuccess();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), e, e.getMessage());
            this.operation.callObserversOnFailure();
        }

    }

    @Override
    protected void onFailure(Communication communication) {
        this.operation.callObserversOnFailure();
    }
}
