/*
 * Turns a referral token into its referral data by sending an update to the token's bundle. A 200
 * response's data object becomes a map, is appended to the list and is handed to GetSocial's
 * referral-data intent handler before observers hear of success. As a queueable operation it
 * persists only the token, so it can be queued while no game is in the session and restored later
 * through deserialize.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDataUrlUpdate extends QueueableOperation {
    /**
     * Grows by one map per successful update on this instance; it is not part of the serialized
     * form.
     */
    public List<Map<String, String>> referralData;
    public String token;

    public ReferralDataUrlUpdate() {
        referralData = new ArrayList<>();
    }

    @Override
    public int getOperationType() {
        // Queue type code 12, distinct from the codes used by Save (4) and SubmitLeaderboardScore
        // (3).
        return 12;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", token);

        return object.toString();
    }

    @Override
    public void deserialize(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        // getString throws JSONException when the token key is missing, so a stored entry without
        // a token cannot be restored.
        token = object.getString("token");
    }

    @Override
    public void execute() {
        if (!session.has(Session.Entity.Type.GAME)) {
            Log.i("No game found in session, referral data token update queued");
            // Queued rather than failed, so the update can run once a game exists; observers are
            // not called on this path.
            queue();
        } else {
            // The token forms the resource path, e.g. token abc gives bundles/abc; no request body
            // is set.
            GetSocialCommunication communication = new GetSocialCommunication("bundles/" + token);
            communication.setOperation(GetSocialCommunication.Operation.UPDATE);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // Only API code 200 counts; any other code, even with a usable body, is
                    // reported as failure.
                    if (((GetSocialCommunication) communication).getApiResponseCode() == 200) {
                        try {
                            JSONObject apiResponse = communication.getResponseBodyAsJSONObject();
                            JSONObject referralData = apiResponse.getJSONObject("data");
                            // Appends rather than replaces, so the intent handler receives every
                            // map gathered so far by this instance.
                            ReferralDataUrlUpdate.this.referralData.add(Utilities.jsonObjectToMap(referralData));
                            GetSocial.getInstance().onReferralDataReceivedIntent(ReferralDataUrlUpdate.this.referralData);
                            callObserversOnSuccess();
                        } catch (JSONException e) {
                            Log.w("Unable to update the referral data token state");
                            callObserversOnFailure();
                        }
                    } else {
                        // The request was successful but the API response returned something different from 200
                        Log.w("Bad response updating the referral data token state");
                        callObserversOnFailure();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    // The request was not successful!
                    Log.w("Fail to update the referral data token state");
                    callObserversOnFailure();
                }
            });
            communicator.submit(communication);
        }
    }
}
