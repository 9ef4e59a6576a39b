/*
 * Records invites sent through a provider with a CREATE to trackinvites/<provider>. The body holds
 * the invite id and the array of recipients' provider ids, and sendOrQueueObserver handles the
 * reply. Unlike TrackInvitesReceived, execute has no session check and always sends. serialize and
 * deserialize round-trip provider, inviteId and inviteUserProviderIds under the same keys the
 * request body uses.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.communication.Communication;

public class TrackInvitesSent extends QueueableOperation
{

    public TrackInvitesSent()
    {
    }

    public int getOperationType()
    {
        return 8;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("provider", provider);
        jsonobject.addProperty("invite_id", inviteId);
        jsonobject.add("invite_user_provider_ids", inviteUserProviderIds);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        JsonObject jsonobject = GsonHelper.parseToJsonObject(s);
        provider = jsonobject.get("provider").getAsString();
        // A missing invite_id makes get return null, so getAsString throws a NullPointerException,
        // while a missing array only leaves inviteUserProviderIds null.
        inviteId = jsonobject.get("invite_id").getAsString();
        inviteUserProviderIds = jsonobject.getAsJsonArray("invite_user_provider_ids");
    }

    public void execute()
    {
        // provider is appended as it is, so a null provider gives the path trackinvites/null.
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("trackinvites/")).append(provider).toString());
        getsocialcommunication.setWAMPRequest(true);
        getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
        JsonObject jsonobject = new JsonObject();
        // The same keys as in serialize, but without provider, which is carried in the path
        // instead.
        jsonobject.addProperty("invite_id", inviteId);
        jsonobject.add("invite_user_provider_ids", inviteUserProviderIds);
        getsocialcommunication.setRequestBody(jsonobject.toString());
        getsocialcommunication.setObserver(sendOrQueueObserver());
        runOnMain(getsocialcommunication);
    }

    private static final String INVITE_USER_PROVIDER_IDS = "invite_user_provider_ids";
    public JsonArray inviteUserProviderIds;
    public String provider;
    public String inviteId;
}
