package im.getsocial.sdk.core.operations;

import com.google.gson.aa;
import com.google.gson.u;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;

/**
 * Queueable report of one sent invite. execute sends at once and never calls queue().
 */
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
        aa jsonobject = new aa();
        jsonobject.addProperty("provider", provider);
        jsonobject.addProperty("invite_id", inviteId);
        // The key must match the one read in deserialize. INVITE_USER_PROVIDER_IDS holds the same
        // text.
        jsonobject.add("invite_user_provider_ids", inviteUserProviderIds);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        aa jsonobject = GsonHelper.parseToJsonObject(s);
        provider = jsonobject.c("provider").c();
        inviteId = jsonobject.c("invite_id").c();
        inviteUserProviderIds = jsonobject.d("invite_user_provider_ids");
    }

    public void execute()
    {
        // Same path as the received report, "trackinvites/<provider>". The two are told apart by
        // CREATE versus UPDATE.
        GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("trackinvites/")).append(provider).toString());
        getsocialcommunication.setWAMPRequest(true);
        getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
        aa jsonobject = new aa();
        jsonobject.addProperty("invite_id", inviteId);
        jsonobject.add("invite_user_provider_ids", inviteUserProviderIds);
        getsocialcommunication.setRequestBody(jsonobject.toString());
        getsocialcommunication.setObserver(new TrackInvitesSent$1(this, false));
        runOnMain(getsocialcommunication);
    }

    private static final String INVITE_USER_PROVIDER_IDS = "invite_user_provider_ids";
    public u inviteUserProviderIds;
    public String provider;
    public String inviteId;
}
