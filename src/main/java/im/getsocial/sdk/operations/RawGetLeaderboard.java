/*
 * Fetches one leaderboard of the session's game from games/<game>/leaderboards/<id>, bypassing the
 * cache, and leaves the Communication in the communication field so callers read the raw response.
 * Observers learn only whether it succeeded or failed; no data is parsed here. The session lock
 * brackets the game check and the request setup, and it is released on both branches.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

/**
 * Returns information about particular leaderboard
 */
public class RawGetLeaderboard extends Operation {

    private static final String LOG_TAG = "RawGetLeaderboard";

    public GetSocialCommunication communication;

    public String leaderboardId;

    @Override
    public void execute() {
        // Lock and unlock use the same tag and enclose the whole method, including the branch with
        // no game.
        this.session.lock(LOG_TAG);

        if (this.session.has(Session.Entity.Type.GAME)) {
            // For example, game g1 and leaderboardId lb give games/g1/leaderboards/lb.
            final String url = String.format("games/%s/leaderboards/%s",
                    this.session.get(Session.Entity.Type.GAME).getGuid(),
                    this.leaderboardId);
            this.communication = new GetSocialCommunication(url);
            // The cache is bypassed, so each run asks the server again.
            this.communication.setPreferCache(false);
            this.communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    RawGetLeaderboard.this.callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    RawGetLeaderboard.this.callObserversOnFailure();
                }
            });

            this.communicator.submit(communication);
        } else {
            this.callObserversOnFailure();
        }

        this.session.unlock(LOG_TAG);
    }
}
