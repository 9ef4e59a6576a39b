/*
 * Fetches a page of scores for one leaderboard of the session's game, with scoreType choosing
 * among the users, following/users and others/users lists. The request is a READ whose body is a
 * limit pair of offset and count, and the raw Communication is left in the communication field for
 * callers to read. The session lock brackets the setup and is released on every path, including
 * the exception for an unknown score type.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class RawGetLeaderboardScores extends Operation {

    private static final String LOG_TAG = "RawGetLeaderboardScores";

    public GetSocialCommunication communication;

    public String leaderboardId;

    /**
     * 1 selects users, 2 following/users and 3 others/users; any other value makes execute throw
     * IllegalArgumentException.
     */
    public int scoreType;

    /**
     * With the defaults offset 0 and count 15, the body is {"limit":[0,15]}.
     */
    public int offset = 0;
    public int count = 15;

    @Override
    public void execute() {
        this.session.lock(LOG_TAG);

        if (this.session.has(Session.Entity.Type.GAME)) {
            String type = null;
            switch (this.scoreType) {
                case 1:
                    type = "users";
                    break;
                case 2:
                    type = "following/users";
                    break;
                case 3:
                    type = "others/users";
                    break;
                default:
                    // The lock must be released before throwing, because the throw skips the
                    // unlock at the end of execute and would leave the session locked.
                    this.session.unlock(LOG_TAG);
                    throw new IllegalArgumentException("Unknown value for scoreType");
            }

            // For example, game g1, leaderboardId lb, scoreType 2 and offset 30 give the path
            // games/g1/leaderboards/lb/following/users with the body {"limit":[30,15]}.
            final String url = String.format("games/%s/leaderboards/%s/%s",
                    this.session.get(Session.Entity.Type.GAME).getGuid(),
                    this.leaderboardId,
                    type);
            this.communication = new GetSocialCommunication(url);
            this.communication.setOperation(GetSocialCommunication.Operation.READ);
            this.communication.setRequestBody(String.format("{\"limit\":[%d,%d]}", this.offset, this.count));
            this.communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    RawGetLeaderboardScores.this.callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    RawGetLeaderboardScores.this.callObserversOnFailure();
                }
            });

            this.communicator.submit(communication);
        } else {
            this.callObserversOnFailure();
        }

        this.session.unlock(LOG_TAG);
    }
}
