package im.getsocial.sdk.core.operations;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.resource.ResourceFactory;
import im.getsocial.sdk.core.resources.entities.CoreEntity;

/**
 * Fetches a page of entities for guid from one of three lists: users followed, followers, or
 * likers of an activity.
 */
public class GetCoreEntityList extends Operation {
    public ResourceFactory<CoreEntity> coreEntities;

    public String guid;
    public int offset = 0;
    public int count = 20;
    public EntityListType list;

    @Override
    public void execute() {

        String endpoint = null;

        // list must be set before execute, because a switch on null throws. Every enum value sets
        // the endpoint.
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
        // The page is sent as [offset, count]. The defaults give [0, 20].
        JsonArray rawLimit = new JsonArray();
        rawLimit.add(offset);
        rawLimit.add(count);
        request.add("limit", rawLimit);

        communication.setRequestBody(request.toString());
        communication.setObserver(new GetCoreEntityList$1(this, false));

        runOnMain(communication);

    }

    public enum EntityListType{
        FOLLOWING,
        FOLLOWERS,
        LIKERS
    }
}
