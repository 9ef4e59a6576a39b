/*
 * Refreshes the current user's record with a READ of users/<guid> that skips cache reads, and
 * reports success as soon as it completes without looking at the response. Both a user and a game
 * must be in the session; if either is missing it fails at once, with no request.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class ManageUserCache extends Operation {
    @Override
    public void execute() {
        if (this.session.has(Session.Entity.Type.USER) && this.session.has(Session.Entity.Type.GAME)) {

            GetSocialCommunication communication = new GetSocialCommunication("users/" + Session.getInstance().get(Session.Entity.Type.USER).getGuid());
            communication.setOperation(GetSocialCommunication.Operation.READ);
            // Cache reads are turned off so the record is requested again; the response body is
            // not read here.
            communication.setUseCacheRead(false);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    ManageUserCache.this.callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    ManageUserCache.this.callObserversOnFailure();
                }
            });

            this.communicator.submit(communication);
        } else
            callObserversOnFailure();
    }
}
