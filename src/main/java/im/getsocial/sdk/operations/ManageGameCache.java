/*
 * Refreshes the game record and its leaderboards by sending two READ requests with cache reads
 * turned off, both reporting to one shared observer. That observer counts finished requests and
 * failures, and it reports this operation's result only when both have answered: success if
 * neither failed, failure otherwise. Without a game in the session the operation fails at once.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class ManageGameCache extends Operation {

    /**
     * This is the number of callbacks the observer waits for, and it must match the number of
     * requests that execute sends.
     */
    private static final int COMMUNICATIONS = 2;

    @Override
    public void execute() {
        if (this.session.has(Session.Entity.Type.GAME)) {
            GetSocialCommunication communication = new GetSocialCommunication("games/" + this.session.get(Session.Entity.Type.GAME).getGuid());

            communication.setOperation(GetSocialCommunication.Operation.READ);
            communication.setUseCacheRead(false);

            communication.setObserver(this.observer);

            // The first request goes to submit and the second to execute. Both report to the same
            // observer, so the result waits for both answers whatever order they arrive in.
            this.communicator.submit(communication);

            GetSocialCommunication communicationLeaderBoard = new GetSocialCommunication("games/" + this.session.get(Session.Entity.Type.GAME).getGuid() + "/leaderboards");

            communicationLeaderBoard.setOperation(GetSocialCommunication.Operation.READ);
            communicationLeaderBoard.setUseCacheRead(false);

            communicationLeaderBoard.setObserver(this.observer);

            this.communicator.execute(communicationLeaderBoard);
        } else
            callObserversOnFailure();
    }

    /**
     * The observer is a field whose counters are never reset. Each instance therefore reports a
     * result for one run only, since a second run would take callbacks past 2 and the equality
     * check would not fire again.
     */
    CommunicationObserver observer = new CommunicationObserver(false) {

        private int callbacks = 0;
        private int failures = 0;

        @Override protected void onComplete(Communication communication) {
            // The lock is taken on the observer itself so that two answers arriving at the same
            // time cannot lose an increment. For example, a success makes callbacks 1 and reports
            // nothing; a later failure makes failures 1 and callbacks 2, and failure is reported.
            synchronized (observer) {
                ++this.callbacks;
                callObserver();
                return;
            }
        }

        @Override protected void onFailure(Communication communication) {
            synchronized (observer) {
                ++this.failures;
                ++this.callbacks;
                callObserver();
                return;
            }
        }

        // Reports the result once both communications have finished
        private void callObserver() {
            // The test is for equality, so the result is reported exactly once, on the second
            // callback.
            if (this.callbacks == ManageGameCache.COMMUNICATIONS) {
                if (this.failures == 0)
                    ManageGameCache.this.callObserversOnSuccess();
                else
                    ManageGameCache.this.callObserversOnFailure();
            }
        }
    };

}
