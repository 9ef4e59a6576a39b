/*
 * Fetches a set of leaderboards for the current game in one batch request. The leaderboard ids go
 * with a pattern scoped to the session's game, and the request is sent through the communicator
 * with cache not preferred. Observers learn only success or failure. The communication object is
 * kept in a public field, so a caller can read the response from it.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RawGetLeaderboardsByIds extends Operation {
    private static final String LOG_TAG = "RawGetLeaderboardsByIds";

    public GetSocialCommunication communication;
    public Set<String> leaderboardIds;

    @Override
    public void execute() {
        // Locks the session while the game entity is checked and its guid is read.
        session.lock(LOG_TAG);
        if (session.has(Session.Entity.Type.GAME)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pattern", String.format("games/%s/leaderboards/*", session.get(Session.Entity.Type.GAME).getGuid()));
                jsonObject.put("parameters", new JSONArray(leaderboardIds));
            } catch (JSONException e) {
                callObserversOnFailure();
                return;
            }

            communication = new GetSocialCommunication("batch");
            // Cache is not preferred, so the batch asks the server rather than reusing a stored
            // answer.
            communication.setPreferCache(false);
            communication.setRequestBody(jsonObject.toString());
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    callObserversOnFailure();
                }
            });
            communicator.submit(communication);
        } else {
            // Without a game in the session no request is made and observers get a failure
            // straight away.
            callObserversOnFailure();
        }
        session.unlock(LOG_TAG);
    }
}
