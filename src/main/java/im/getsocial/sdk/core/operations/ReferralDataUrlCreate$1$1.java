/*
 * Handles the server reply for ReferralDataUrlCreate$1. A 201 reply with a data.url string stores
 * that URL on outer.this$0 and reports success. Any other reply code, an unparsable body, a
 * missing field or a transport failure logs a warning and reports failure instead.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.Log;

class ReferralDataUrlCreate$1$1 extends CommunicationObserver
{

    ReferralDataUrlCreate$1$1(ReferralDataUrlCreate$1 outer, boolean flag)
    {
        super(flag);
        this.outer = outer;
    }

    protected void onComplete(Communication communication)
    {
        // Only 201 counts as success here; a 200 reply takes the failure branch.
        if (((GetSocialCommunication)communication).getApiResponseCode() == 201)
        {
            try
            {
                JsonObject jsonobject1 = communication.getResponseBodyAsJSONObject();
                JsonObject jsonobject = jsonobject1.getAsJsonObject("data");
                // A missing data object or url key makes a get return null, so the next call
                // throws a NullPointerException, which is caught below.
                outer.this$0.url = jsonobject.get("url").getAsString();
                outer.this$0.callObserversOnSuccess();
                // Returning here skips the shared failure report after the try block.
                return;
            }
            catch (ParsingException parsingexception)
            {
                Log.w("Unable to create the referral data URL");
            }
            catch (NullPointerException nullpointerexception)
            {
                Log.w("Unable to create the referral data URL");
            }
        } else
        {
            Log.w("Bad response creating the referral data URL");
        }
        outer.this$0.callObserversOnFailure();
    }

    protected void onFailure(Communication communication)
    {
        Log.w("Fail to create referral data URL");
        outer.this$0.callObserversOnFailure();
    }

    final ReferralDataUrlCreate$1 outer;
}
