/*
 * Reports the invite ids received through a provider by sending an UPDATE to
 * trackinvites/<provider> with a body of the form {"invite_ids": [...]}. The operation is queued
 * when no user is in session, and sendOrQueueObserver handles the reply. serialize and deserialize
 * round-trip provider and inviteIds.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.communication.Communication;

public class TrackInvitesReceived extends QueueableOperation
{

    public TrackInvitesReceived()
    {
    }

    public int getOperationType()
    {
        return 9;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("provider", provider);
        jsonobject.add("invite_ids", inviteIds);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        JsonObject jsonobject = GsonHelper.parseToJsonObject(s);
        provider = jsonobject.get("provider").getAsString();
        // getAsJsonArray returns null when invite_ids is absent, so inviteIds can end up null
        // while provider is required.
        inviteIds = jsonobject.getAsJsonArray("invite_ids");
    }

    public void execute()
    {
        // The request is built before the session check, so it is discarded when the operation is
        // queued; a null provider gives the path trackinvites/null.
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("trackinvites/")).append(provider).toString());
        getsocialcommunication.setWAMPRequest(true);
        getsocialcommunication.setOperation(GetSocialCommunication.Operation.UPDATE);
        if (!Session.getInstance().isUserInSession())
        {
            queue();
            return;
        } else
        {
            JsonObject jsonobject = new JsonObject();
            // The request body carries only the ids; the provider is sent in the path.
            jsonobject.add("invite_ids", inviteIds);
            getsocialcommunication.setRequestBody(jsonobject.toString());
            getsocialcommunication.setObserver(sendOrQueueObserver());
            runOnMain(getsocialcommunication);
            return;
        }
    }

    public JsonArray inviteIds;
    public String provider;
}
