/*
 * Posts a score to games/<app guid>/leaderboards/<leaderboardId>/progress. On a 200 or 201 reply
 * it stores data.rank in rank and reports success. When app or user is not in session, the reply
 * code is different, the body cannot be read, or the transport fails, the operation is re-queued
 * rather than reporting failure. The session is locked under the name SubmitLeaderboardScore for
 * the span of execute. serialize and deserialize keep only leaderboardId and score.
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

public class SubmitLeaderboardScore extends QueueableOperation
{

    public SubmitLeaderboardScore()
    {
    }

    public int getOperationType()
    {
        return 3;
    }

    public String serialize()
    {
        JsonObject jsonobject = new JsonObject();
        jsonobject.addProperty("leaderboardId", leaderboardId);
        jsonobject.addProperty("score", Integer.valueOf(score));
        return jsonobject.toString();
    }

    public void deserialize(String s)
        throws ParsingException
    {
        JsonObject jsonobject = GsonHelper.parse(s).getAsJsonObject();
        leaderboardId = jsonobject.get("leaderboardId").getAsString();
        score = jsonobject.get("score").getAsInt();
    }

    public void execute()
    {
        // Paired with the unlock at the end of execute, which both branches reach.
        session.lock("SubmitLeaderboardScore");
        if (session.isAppInSession() && session.isUserInSession())
        {
            GetSocialCommunication getsocialcommunication = new GetSocialCommunication(String.format("games/%s/leaderboards/%s/progress", new Object[] {
                session.get(Session.Entity.Type.APP).getGuid(), leaderboardId
            }));
            getsocialcommunication.setWAMPRequest(true);
            getsocialcommunication.setOperation(GetSocialCommunication.Operation.CREATE);
            // The body is built by hand; for example, score 1500 gives {"score":1500}.
            getsocialcommunication.setRequestBody((new StringBuilder("{\"score\":")).append(score).append("}").toString());
            getsocialcommunication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                    if (apiResponseCode == 200 || apiResponseCode == 201) {
                        try {
                            // A missing data or rank key throws a NullPointerException, and a
                            // value of the wrong type or shape throws another RuntimeException;
                            // both are caught below.
                            rank = communication.getResponseBodyAsJSONObject().getAsJsonObject("data").get("rank").getAsInt();
                            callObserversOnSuccess();
                        } catch (ParsingException | RuntimeException e) {
                            // An unreadable reply re-queues the operation, so observers are not
                            // told of a failure.
                            queue();
                        }
                    } else {
                        queue();
                    }
                }

                @Override
                protected void onFailure(Communication communication) {
                    queue();
                }
            });
            runOnMain(getsocialcommunication);
        } else
        {
            queue();
        }
        session.unlock("SubmitLeaderboardScore");
    }

    public String leaderboardId;
    public int score;
    /**
     * Set only from a successful reply; it stays 0 until then and is not serialized.
     */
    public int rank;
}
