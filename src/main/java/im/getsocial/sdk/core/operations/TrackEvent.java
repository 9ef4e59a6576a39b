/*
 * Sends one analytics event to analytics/collect as a CREATE with the URI prefix turned off. The
 * body has a b object built from basicInfo and an e array holding one event, with k set to eventId
 * and d set to the details map. Just before sending, the user's guid (distinct_id) and the
 * advertising id (idfa) are added to basicInfo. The request is sent only when SubsystemHelper
 * reports initialized and the session has a user. Without a user the event is queued, and when the
 * subsystem is not initialized execute does nothing. serialize and deserialize carry eventId,
 * details and basicInfo.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.SubsystemHelper;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.SystemInfo;

import java.util.HashMap;
import java.util.Map;
import im.getsocial.sdk.core.communication.Communication;

public class TrackEvent extends QueueableOperation
{

    public TrackEvent()
    {
        details = new HashMap<>();
        basicInfo = new HashMap<>();
    }

    /**
     * Copies the given maps into new HashMaps, so later changes to the caller's maps do not reach
     * this event; a null map leaves its field empty.
     */
    public TrackEvent(String eventId, Map<String, Object> eventDetails, Map<String, Object> eventBasicInfo)
    {
        details = new HashMap<>();
        basicInfo = new HashMap<>();
        this.eventId = eventId;
        if (eventDetails != null)
        {
            details.putAll(eventDetails);
        }
        if (eventBasicInfo != null)
        {
            basicInfo.putAll(eventBasicInfo);
        }
    }

    public String getEventId()
    {
        return eventId;
    }

    /**
     * Returns the live map, so changes made through it are sent by execute and written by
     * serialize.
     */
    public Map<String, Object> getDetails()
    {
        return details;
    }

    public Map<String, Object> getBasicInfo()
    {
        return basicInfo;
    }

    public int getOperationType()
    {
        return 11;
    }

    public String serialize()
    {
        JsonObject jsonobject = GsonHelper.createJsonObjectFromGenericMap(details);
        JsonObject jsonobject1 = GsonHelper.createJsonObjectFromGenericMap(basicInfo);
        JsonObject jsonobject2 = new JsonObject();
        jsonobject2.addProperty("eventId", eventId);
        jsonobject2.add("details", jsonobject);
        jsonobject2.add("basicInfo", jsonobject1);
        return jsonobject2.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        JsonObject root = GsonHelper.parse(s).getAsJsonObject();
        JsonObject jsonobject = root.getAsJsonObject("details");
        JsonObject jsonobject1 = root.getAsJsonObject("basicInfo");
        eventId = root.get("eventId").getAsString();
        // Gson parses into a HashMap, so JSON numbers come back as Double; for example, a stored 5
        // becomes 5.0. A missing details object gives null, which the check below skips, and
        // putAll overwrites matching keys while keeping the others.
        Map parsedDetails = (Map)GsonHelper.getGson().fromJson(jsonobject, details.getClass());
        if (parsedDetails != null)
        {
            details.putAll(parsedDetails);
        }
        Map parsedBasicInfo = (Map)GsonHelper.getGson().fromJson(jsonobject1, basicInfo.getClass());
        if (parsedBasicInfo != null)
        {
            basicInfo.putAll(parsedBasicInfo);
        }
    }

    public void execute()
    {
        if (SubsystemHelper.isInitialized())
        {
            if (Session.getInstance().has(Session.Entity.Type.USER))
            {
                GetSocialCommunication getsocialcommunication = new GetSocialCommunication("analytics/collect");
                getsocialcommunication.setUseUriPrefix(false);
                getsocialcommunication.setWAMPRequest(true);
                getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
                // These keys are written into basicInfo itself, so they stay in the map and are
                // included if the event is serialized later.
                basicInfo.put("distinct_id", Session.getInstance().get(Session.Entity.Type.USER).getGuid());
                basicInfo.put("idfa", SystemInfo.getIdfa());
                JsonObject jsonobject = new JsonObject();
                jsonobject.addProperty("k", eventId);
                jsonobject.add("d", GsonHelper.createJsonObjectFromGenericMap(details));
                JsonArray jsonarray = new JsonArray();
                jsonarray.add(jsonobject);
                JsonObject body = new JsonObject();
                body.add("b", GsonHelper.createJsonObjectFromGenericMap(basicInfo));
                body.add("e", jsonarray);
                getsocialcommunication.setRequestBody(body.toString());
                getsocialcommunication.setObserver(sendOrQueueObserver());
                runOnMain(getsocialcommunication);
            } else
            {
                // Only a missing user queues the event; the subsystem check above has no else
                // branch.
                queue();
                return;
            }
        }
    }

    private static final String TAG = TrackEvent.class.getName();
    private Map<String, Object> details;
    private Map<String, Object> basicInfo;
    private String eventId;
}
