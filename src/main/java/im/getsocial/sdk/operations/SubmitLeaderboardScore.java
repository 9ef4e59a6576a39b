/*
 * Posts the user's score to a leaderboard of the current game and stores the rank the server
 * returns in the public rank field before reporting success. It is queueable and keeps only
 * leaderboardId and score when serialized, so it can wait while game or user is missing. It is
 * re-queued when the request fails or the response has no data.rank; observers are never told of
 * failure by this class.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLeaderboardScore extends QueueableOperation {
    private static final String LOG_TAG = "SubmitLeaderboardScore";

    public String leaderboardId;
    public int score;
    /**
     * Output only: set from the response and not serialized, so a restored operation has no rank
     * until it runs.
     */
    public int rank;

    @Override
    public int getOperationType() {
        // Queue type code 3.
        return 3;
    }

    @Override
    public String serialize() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("leaderboardId", leaderboardId);
        object.put("score", score);

        return object.toString();
    }

    @Override
    public void deserialize(String s) throws JSONException {
        JSONObject data = new JSONObject(s);
        leaderboardId = data.getString("leaderboardId");
        score = data.getInt("score");
    }

    @Override
    public void execute() {
        // The session stays locked while game and user are checked and the game guid is read;
        // unlock runs after run() returns.
        session.lock(LOG_TAG);
        if (session.has(Session.Entity.Type.GAME) && session.has(Session.Entity.Type.USER)) {
            // Game g and leaderboard L give the path games/g/leaderboards/L/progress.
            String endpoint = String.format("games/%s/leaderboards/%s/progress", session.get(Session.Entity.Type.GAME).getGuid(), leaderboardId);
            GetSocialCommunication submitScoreCommunication = new GetSocialCommunication(endpoint);
            submitScoreCommunication.setOperation(GetSocialCommunication.Operation.CREATE);
            // Score is an int, so plain concatenation yields valid JSON, e.g. {"score":120}.
            submitScoreCommunication.setRequestBody("{\"score\":" + score + "}");
            submitScoreCommunication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    try {
                        // A response lacking an int at data.rank throws here and sends the
                        // operation back to the queue instead of failing.
                        rank = communication.getResponseBodyAsJSONObject().getJSONObject("data").getInt("rank");
                        callObserversOnSuccess();
                    } catch (JSONException e) {
                        queue();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    queue();
                }
            });
            submitScoreCommunication.run();
        } else {
            queue();
        }
        session.unlock(LOG_TAG);
    }
}
