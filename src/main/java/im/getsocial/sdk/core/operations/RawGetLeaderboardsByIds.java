/*
 * Requests the app's leaderboards by id in one WAMP batch call and exposes the call in a public
 * field, so the caller can read the raw response after success. The session is locked while the
 * code checks for an app and builds and dispatches the request. Without an app in session it
 * reports failure and sends nothing.
 */
package im.getsocial.sdk.core.operations;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;
import im.getsocial.sdk.core.util.GsonHelper;

import java.util.Set;

public class RawGetLeaderboardsByIds extends Operation {
    private static final String LOG_TAG = "RawGetLeaderboardsByIds";
    /**
     * Set only when the app is in session; a caller reads the raw response from it after success.
     */
    public GetSocialCommunication communication;
    public Set<String> leaderboardIds;

    @Override
    public void execute() {
        // The lock covers the check and the dispatch and is released at the end of execute, before
        // any response arrives.
        session.lock(LOG_TAG);
        if (session.isAppInSession()) {
            JsonObject request = new JsonObject();
            request.addProperty("pattern", String.format("games/%s/leaderboards/*", session.get(Session.Entity.Type.APP).getGuid()));
            request.add("parameters", GsonHelper.createJsonArrayFromCollection(leaderboardIds));

            communication = new GetSocialCommunication("batch");

            communication.setWAMPRequest(true);
            communication.setPreferCache(false);

            communication.setRequestBody(request.toString());

            communication.setObserver(new CommunicationObserver(false) {

                @Override
                protected void onComplete(Communication communication) {
                    // The body is not parsed here, so any completion counts as success and parsing
                    // is left to the caller.
                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });

            runOnMain(communication);
        } else {
            callObserversOnFailure();
        }
        session.unlock(LOG_TAG);
    }
}
