/*
 * Sends an UPDATE for a referral token to bundles/<token>. On a 200 reply it turns the reply's
 * data object into a map, appends it to referralData, hands the whole list to GetSocial's
 * referral-data callback and then reports success. If GetSocial is not yet initialized, the
 * operation is queued instead of sent. serialize and deserialize keep only the token, so a
 * restored operation starts with an empty referralData list. Non-200 replies, parse errors,
 * missing fields and transport failures log a warning and report failure.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Utilities;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.QueueableOperation;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReferralDataUrlUpdate extends QueueableOperation
{

    public ReferralDataUrlUpdate()
    {
        referralData = new ArrayList<>();
    }

    public int getOperationType()
    {
        // Fixed type code for this operation kind; each queueable operation in this package
        // returns a different number.
        return 12;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("token", token);
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        // A missing token key makes get return null, so getAsString throws a NullPointerException
        // rather than a ParsingException.
        token = GsonHelper.parse(s).getAsJsonObject().get("token").getAsString();
    }

    public void execute()
    {
        if (GetSocial.getInstance().isInitialized())
        {
            // The token is appended as it is, so a null token gives the path bundles/null.
            GetSocialCommunication getsocialcommunication = new GetSocialCommunication((new StringBuilder("bundles/")).append(token).toString());
            getsocialcommunication.setWAMPRequest(true);
            getsocialcommunication.setOperation(GetSocialCommunication.Operation.UPDATE);
            getsocialcommunication.setObserver(new CommunicationObserver(false) {

                protected void onComplete(Communication communication)
                {
                    if (((GetSocialCommunication)communication).getApiResponseCode() == 200)
                    {
                        try
                        {
                            JsonObject jsonobject1 = communication.getResponseBodyAsJSONObject();
                            JsonObject jsonobject = jsonobject1.getAsJsonObject("data");
                            // The list is appended to, not replaced, so a second successful run on
                            // the same instance passes two maps to the callback.
                            referralData.add(Utilities.jsonObjectToMap(jsonobject));
                            GetSocial.getInstance().onReferralDataReceivedIntent(referralData);
                            ReferralDataUrlUpdate.this.callObserversOnSuccess();
                            return;
                        }
                        catch (ParsingException parsingexception)
                        {
                            Log.w("Unable to update the referral data token state");
                        }
                        catch (NullPointerException nullpointerexception)
                        {
                            Log.w("Unable to update the referral data token state");
                        }
                    } else
                    {
                        Log.w("Bad response updating the referral data token state");
                    }
                    ReferralDataUrlUpdate.this.callObserversOnFailure();
                }

                protected void onFailure(Communication communication)
                {
                    Log.w("Fail to update the referral data token state");
                    ReferralDataUrlUpdate.this.callObserversOnFailure();
                }
            });
            runOnMain(getsocialcommunication);
            return;
        } else
        {
            Log.i("GetSocial is not initialized , referral data token update queued");
            // Queued to run later; only the token survives serialization, which is all execute
            // needs to rebuild the request.
            queue();
            return;
        }
    }

    public String token;
    /**
     * Filled only from successful replies and never serialized.
     */
    public List<Map<String, String>> referralData;
}
