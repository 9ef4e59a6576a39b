/*
 * Asks the server which user owns an id on a provider and stores that user's guid. execute()
 * builds a cached-preferring read request for users/authprovider/{provider}/{id} and hands it to
 * the main thread. GuidObserver turns the answer into the operation's result: 200 sets guid and
 * reports success, 404 sets guid to null and still reports success, and any other code, parse
 * error or transport failure reports failure. provider and id must be set before execute().
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.operation.Operation;
import com.google.gson.JsonObject;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;

/**
 * Finds the GetSocial user that owns an id on a provider; guid stays null when no user does.
 */
public class GetGuid extends Operation {
    /**
     * Only meaningful once observers hear success; null then means no user owns the id.
     */
    public String guid;
    public String id;
    public String provider;

    @Override
    public void execute() {
        // String concatenation turns an unset provider or id into the text "null" in the path.
        GetSocialCommunication communication = new GetSocialCommunication("users/authprovider/" + provider + "/" + id);
        communication.setWAMPRequest(true);
        communication.setOperation(GetSocialCommunication.Operation.READ);
        communication.setPreferCache(true);
        communication.setObserver(new GuidObserver(this, false));
        runOnMain(communication);
    }

    static class GuidObserver extends CommunicationObserver {
        final GetGuid operation;

        GuidObserver(GetGuid operation, boolean flag) {
            super(flag);
            this.operation = operation;
        }

        @Override
        protected void onComplete(Communication communication) {
            try {
                JsonObject response = communication.getResponseBodyAsJSONObject();
                // The status comes from the JSON body; for example, a body with responseCode 404
                // ends in success with guid null.
                int responseCode = response.get("responseCode").getAsInt();
                if (responseCode == 200) {
                    this.operation.guid = response.getAsJsonObject("data").get("guid_user").getAsString();
                    this.operation.callObserversOnSuccess();
                } else if (responseCode == 404) {
                    // An unknown user is a valid result, not a failure
                    this.operation.guid = null;
                    this.operation.callObserversOnSuccess();
                } else {
                    this.operation.callObserversOnFailure();
                }
            } catch (ParsingException e) {
                this.operation.callObserversOnFailure();
            }

        }

        @Override
        protected void onFailure(Communication communication) {
            this.operation.callObserversOnFailure();
        }
    }
}
