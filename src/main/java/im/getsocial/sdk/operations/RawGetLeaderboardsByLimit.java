/*
 * Reads one page of the current game's leaderboards, sending offset and count as a limit pair in
 * the request body, and reports only success or failure to observers. The communication is kept in
 * a public field so the response can be read from it afterwards. Without a game in the session it
 * fails without sending any request.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class RawGetLeaderboardsByLimit extends Operation {
    private static final String LOG_TAG = "RawGetLeaderboardsByLimit";

    public GetSocialCommunication communication;
    /**
     * Defaults fetch the first page: offset 0 and count 15 produce the body {"limit":[0,15]}.
     */
    public int offset = 0;
    public int count = 15;

    @Override
    public void execute() {
        session.lock(LOG_TAG);
        if (session.has(Session.Entity.Type.GAME)) {
            String endpoint = String.format("games/%s/leaderboards", session.get(Session.Entity.Type.GAME).getGuid());
            communication = new GetSocialCommunication(endpoint);
            communication.setOperation(GetSocialCommunication.Operation.READ);
            // The pair is written straight into the JSON text; offset 30 and count 15 give
            // {"limit":[30,15]}, the third page of fifteen.
            communication.setRequestBody(String.format("{\"limit\":[%d,%d]}", offset, count));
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
            callObserversOnFailure();
        }
        session.unlock(LOG_TAG);
    }
}
