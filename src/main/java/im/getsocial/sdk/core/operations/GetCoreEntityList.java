/*
 * Loads a page of user entities tied to a guid: the users it follows, its followers, or the likers
 * of an activity. The choice comes from the list field. execute builds the endpoint from list and
 * guid, then sends a WAMP READ with an [offset, count] limit pair. ListObserver fills coreEntities
 * from the response's "data" array and then notifies the operation's observers.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resources.entities.Entity;
import im.getsocial.sdk.core.util.Log;

public class GetCoreEntityList extends Operation {
    public ResourceFactory<CoreEntity> coreEntities;

    /**
     * A user guid for FOLLOWING and FOLLOWERS, and an activity guid for LIKERS.
     */
    public String guid;
    /**
     * The defaults ask for the first 20 entries.
     */
    public int offset = 0;
    public int count = 20;
    public EntityListType list;

    @Override
    public void execute() {

        String endpoint = null;

        // list must be set before execute, because it chooses the endpoint path.
        switch (this.list) {
            case FOLLOWING:
                endpoint = "users/" + guid + "/following/users";
                break;
            case FOLLOWERS:
                endpoint = "users/" + guid + "/followers/users";
                break;
            case LIKERS:
                endpoint = "activities/" + guid + "/likes";
                break;

        }

        GetSocialCommunication communication = new GetSocialCommunication(endpoint);
        communication.setWAMPRequest(true);
        communication.setOperation(GetSocialCommunication.Operation.READ);

        JsonObject request = new JsonObject();
        // For example, offset 40 and count 20 send {"limit":[40,20]}, which is the third page of
        // the default size.
        JsonArray rawLimit = new JsonArray();
        rawLimit.add(offset);
        rawLimit.add(count);
        request.add("limit", rawLimit);

        communication.setRequestBody(request.toString());
        communication.setObserver(new ListObserver(this, false));

        runOnMain(communication);

    }

    public enum EntityListType{
        FOLLOWING,
        FOLLOWERS,
        LIKERS
    }

    /**
     * A static nested observer that holds the operation explicitly and writes its result straight
     * into the operation's public field.
     */
    static class ListObserver extends CommunicationObserver {
        final GetCoreEntityList operation;

        ListObserver(GetCoreEntityList operation, boolean flag) {
            super(flag);
            this.operation = operation;
        }

        @Override
        protected void onComplete(Communication communication) {
            // A fresh factory replaces any earlier result, so a previous page's entities never
            // carry over into this response.
            this.operation.coreEntities = new ResourceFactory<>(CoreEntity.class);

            try {
                JsonObject response = communication.getResponseBodyAsJSONObject();
                JsonArray jaEntities = response.getAsJsonArray("data");
                int length = jaEntities.size();

                for (int i = 0; i < length; ++i) {
                    // Each element becomes an entity through Entity.getEntity and is cast to
                    // CoreEntity. A missing "data" array or a failed cast throws and ends in
                    // failure.
                    this.operation.coreEntities.add((CoreEntity) Entity.getEntity(jaEntities.get(i).getAsJsonObject()));
                }

                // The response code is not checked here, so any body with a "data" array counts as
                // success.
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
}
