/*
 * Creates a shareable referral link. Once the advertising id client is ready, the referral data
 * map gets the provider and, when available, the advertising id; it is posted as a new bundle, and
 * the url from the response is stored in the public url field before observers hear of success. A
 * missing game, a transport failure, an API code other than 201 or a response without data.url
 * each end in failure instead.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.core.gms.AdvertisingIdClient;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDataUrlCreate extends Operation {
    /**
     * Caller-supplied key/value pairs; may be null, in which case an empty map is created before
     * sending. The $provider and $idfa entries added later overwrite caller keys of the same name.
     */
    public Map<String, String> referralData;
    public String provider;
    /**
     * Set only after a 201 response that holds data.url; left unchanged on every failure path.
     */
    public String url;

    @Override
    public void execute() {
        if (!session.has(Session.Entity.Type.GAME)) {
            Log.w("No game found in session, referral data URL creation failed");
            callObserversOnFailure();
        } else {
            // The request is built inside the ready callback so the advertising info, which may be
            // null, is known before the body is made.
            AdvertisingIdClient.callWhenReady(new AdvertisingIdClient.OnReadyListener() {
                @Override
                public void onReady(final AdvertisingIdClient.Info adInfo) {
                    ensureReferralData();
                    enrichReferralData(adInfo);

                    GetSocialCommunication communication = new GetSocialCommunication("bundles");
                    communication.setOperation(GetSocialCommunication.Operation.CREATE);
                    // Each map entry becomes a string field; caller data {campaign: x} with
                    // provider p gives {"campaign":"x","$provider":"p"} plus $idfa when known.
                    communication.setRequestBody(new JSONObject(referralData).toString());
                    communication.setObserver(new CommunicationObserver(false) {
                        @Override
                        protected void onComplete(Communication communication) {
                            // Transport success is not enough: the API code must be exactly 201,
                            // so even a 200 is reported as failure.
                            if (((GetSocialCommunication) communication).getApiResponseCode() == 201) {
                                try {
                                    JSONObject apiResponse = communication.getResponseBodyAsJSONObject();
                                    // This local shadows the referralData field; the field keeps
                                    // the map that was sent.
                                    JSONObject referralData = apiResponse.getJSONObject("data");
                                    url = referralData.getString("url");

                                    callObserversOnSuccess();
                                } catch (JSONException e) {
                                    Log.w("Unable to create the referral data URL");
                                    callObserversOnFailure();
                                }
                            } else {
                                // The request was successful but the API response returned something different from 201
                                Log.w("Bad response creating the referral data URL");
                                callObserversOnFailure();
                            }
                        }

                        @Override
                        protected void onFailure(Communication communication) {
                            // The request was not successful!
                            Log.w("Fail to create referral data URL");
                            callObserversOnFailure();
                        }
                    });
                    communicator.submit(communication);
                }
            });
        }
    }

    /**
     * Must run before enrichReferralData, which puts entries into the map and so needs it
     * non-null.
     */
    final void ensureReferralData() {
        if (referralData == null) {
            referralData = new HashMap<>();
        }
    }

    final void enrichReferralData(AdvertisingIdClient.Info adInfo) {
        referralData.put("$provider", provider);
        // A null ad info leaves $idfa out of the body rather than sending an empty value.
        if (adInfo != null) {
            referralData.put("$idfa", adInfo.getId());
        }
    }
}
