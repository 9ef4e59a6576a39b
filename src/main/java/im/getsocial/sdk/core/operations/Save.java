/*
 * Uploads a save payload for the current app as a CREATE to games/<app>/saves, or to
 * games/<app>/saves/<id> when an id is set. The body has the form {"data": ...}. The request is
 * sent only when both app and user are in session; otherwise the operation is queued. A 200 or 201
 * reply reports success and any other code reports failure, while a transport failure re-queues
 * the save without telling observers. serialize and deserialize round-trip id and data.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;

public class Save extends QueueableOperation
{

    public Save()
    {
        // Empty strings are the defaults: an empty id selects the collection path in execute, and
        // id must not be null there because execute calls id.length().
        id = "";
        data = "";
    }

    public int getOperationType()
    {
        return 4;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("id", id);
        jsonobject.addProperty("data", data);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        JsonObject jsonobject = GsonHelper.parseToJsonObject(s);
        id = jsonobject.get("id").getAsString();
        data = jsonobject.get("data").getAsString();
    }

    public void execute()
    {
        Session session = Session.getInstance();
        if (session.isAppInSession() && session.isUserInSession())
        {
            // The app entity is appended through its string form.
            StringBuilder stringbuilder = (new StringBuilder()).append("games/").append(session.get(Session.Entity.Type.APP)).append("/saves");
            String suffix;
            // Example: id "slot1" gives games/<app>/saves/slot1, while id "" leaves the path at
            // games/<app>/saves.
            if (id.length() > 0)
            {
                suffix = (new StringBuilder()).append("/").append(id).toString();
            } else
            {
                suffix = "";
            }
            GetSocialCommunication getsocialcommunication = new GetSocialCommunication(stringbuilder.append(suffix).toString());
            getsocialcommunication.setWAMPRequest(true);
            getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
            JsonObject jsonobject = new JsonObject();
            jsonobject.addProperty("data", data);
            getsocialcommunication.setRequestBody(jsonobject.toString());
            getsocialcommunication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    if (apiResponseCode == 200 || apiResponseCode == 201) {
                        callObserversOnSuccess();
                    } else {
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // A transport failure does not notify observers; the save stays queued for a
                    // later attempt.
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

    public String id;
    public String data;

}
