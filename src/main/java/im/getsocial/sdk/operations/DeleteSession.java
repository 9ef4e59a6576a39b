/*
 * With no session or no user there is nothing to delete on the server. The state becomes
 * unidentified and success is reported without a request. Otherwise the user state is set to
 * cleaning while a DELETE on the session's user is submitted. An accepted reply clears the USER
 * entity and sets unidentified. Any other reply, or a failed request, restores the state that held
 * before cleaning.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.UserSession;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

/**
 * Signs the user out of the session: the server drops the user from it, and the user entity and
 * the verified user are cleared here. The session and game stay.
 */
public class DeleteSession extends Operation {

    @Override
    public void execute() {
        if (!session.has(Session.Entity.Type.SESSION) || !session.has(Session.Entity.Type.USER)) {
            UserSession.getInstance().update(UserSession.State.unidentified);
            callObserversOnSuccess();
            return;
        }
        // Saved before switching to cleaning so that both failure paths can roll back to it.
        final UserSession.State previous = UserSession.getInstance().getState();
        UserSession.getInstance().update(UserSession.State.cleaning);
        GetSocialCommunication communication = new GetSocialCommunication("sessions/" + session.get(Session.Entity.Type.SESSION).getGuid() + "/user");
        communication.setOperation(GetSocialCommunication.Operation.DELETE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication response) {
                // Integer division accepts codes 200 through 399. For example, 204 / 200 = 1
                // succeeds, 404 / 200 = 2 fails, and 199 / 200 = 0 fails.
                if (((GetSocialCommunication) response).getApiResponseCode() / 200 == 1) {
                    // A null guid and secret clear the user entity; the SESSION and GAME entities
                    // remain.
                    session.put(Session.Entity.Type.USER, null, null);
                    UserSession.getInstance().update(UserSession.State.unidentified);
                    callObserversOnSuccess();
                } else {
                    UserSession.getInstance().update(previous);
                    callObserversOnFailure();
                }
            }

            @Override
            protected void onFailure(Communication response) {
                UserSession.getInstance().update(previous);
                callObserversOnFailure();
            }
        });
        communicator.submit(communication);
    }
}
