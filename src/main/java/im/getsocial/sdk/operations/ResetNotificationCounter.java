/*
 * Clears the user's notification counter with a DELETE on notifications/counter, running the
 * communication directly rather than through the communicator. HTTP 200 or 201 means success; any
 * other status or a transport failure means failure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class ResetNotificationCounter extends Operation {
    public ResetNotificationCounter() {
    }

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("notifications/counter");
        communication.setOperation(GetSocialCommunication.Operation.DELETE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                // Other statuses go through onFailure so both failure paths notify observers the
                // same way; a 204, for example, counts as failure.
                if (communication.getResponseCode() == 200 || communication.getResponseCode() == 201) {
                    callObserversOnSuccess();
                } else {
                    onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });
        communication.run();
    }
}
