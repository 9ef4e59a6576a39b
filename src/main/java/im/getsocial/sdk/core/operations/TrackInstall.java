/*
 * Reports an app install as a CREATE to trackinstalls. The body carries the app entity
 * (guid_game), the referrer string and device details merged in from SystemInfo. It runs only when
 * an app is in session and is otherwise queued. On a 200 or 201 reply it starts a
 * ReferralDataUrlUpdate through OperationHandler, using the referrer as its token, and then
 * reports success. Any other reply code or a transport failure re-queues the operation without
 * reporting failure. serialize and deserialize round-trip only the referrer.
 */
package im.getsocial.sdk.core.operations;

import android.content.Context;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.SystemInfo;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.OperationHandler;

public class TrackInstall extends QueueableOperation
{

    public TrackInstall()
    {
    }

    public int getOperationType()
    {
        return 10;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("referrer", referrer);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        // A missing referrer key makes get return null, so getAsString throws a
        // NullPointerException.
        referrer = GsonHelper.parseToJsonObject(s).get("referrer").getAsString();
    }

    public void execute()
    {
        Session session = Session.getInstance();
        if (session.isAppInSession())
        {
            GetSocialCommunication getsocialcommunication = new GetSocialCommunication("trackinstalls");
            getsocialcommunication.setWAMPRequest(true);
            getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
            GetSocial.getInstance();
            Context context = GetSocial.getApplicationContext();
            JsonObject jsonobject = new JsonObject();
            // guid_game holds the app entity's string form.
            jsonobject.addProperty("guid_game", session.get(Session.Entity.Type.APP).toString());
            jsonobject.addProperty("referrer", referrer);
            // Device details are merged into the same object before setRequestBody takes its
            // string form, so they must be added before that call.
            SystemInfo.mergeIntoJSONObject(context, jsonobject);
            getsocialcommunication.setRequestBody(jsonobject.toString());
            getsocialcommunication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    if (apiResponseCode == 200 || apiResponseCode == 201) {
                        // The follow-up reuses the referrer as its bundle token, so a successful
                        // install leads to an UPDATE on bundles/<referrer>.
                        ReferralDataUrlUpdate operation = new ReferralDataUrlUpdate();
                        operation.token = referrer;
                        OperationHandler.getInstance().execute(operation);
                        callObserversOnSuccess();
                    } else {
                        // Re-queued instead of reporting failure, so observers hear nothing until
                        // a later attempt succeeds.
                        queue();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    queue();
                }
            });
            runOnMain(getsocialcommunication);
            return;
        } else
        {
            queue();
            return;
        }
    }

    public String referrer;
}
