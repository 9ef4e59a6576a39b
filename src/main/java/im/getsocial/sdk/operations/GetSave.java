/*
 * Reads the game's saves collection and hands the finished Communication to observers through the
 * communication field, so callers parse the raw response themselves. The request is sent only when
 * the session has a user or when notify is false. Otherwise it reports failure at once, without
 * any network call.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class GetSave extends Operation {

    public Communication communication;
    public String id;
    public boolean notify = true;

    @Override
    public void execute() {
        Session session = Session.getInstance();

        // Setting notify to false skips the user check, so the saves can be read before a user is
        // known.
        if (session.has(Session.Entity.Type.USER) || !notify) {
            GetSocialCommunication communication = new GetSocialCommunication("games/" + session.get(Session.Entity.Type.GAME) + "/saves");
            communication.setOperation(GetSocialCommunication.Operation.READ);
            communication.setObserver(new CommunicationObserver(false) {
                @Override
                protected void onComplete(Communication communication) {
                    // The completed communication is stored before success is reported, because
                    // observers read the response from this field.
                    GetSave.this.communication = communication;
                    GetSave.this.callObserversOnSuccess();
                }

                @Override
                protected void onFailure(Communication communication) {
                    GetSave.this.callObserversOnFailure();
                }
            });

            this.communicator.submit(communication);
        } else {
            this.callObserversOnFailure();
        }
    }

}
