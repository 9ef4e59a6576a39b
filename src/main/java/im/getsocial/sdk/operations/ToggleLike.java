/*
 * Flips the like on an activity: liked true sends DELETE and false sends CREATE to
 * activities/<id>/likes, run directly. HTTP 200 or 201 is success, any other status is routed
 * through onFailure.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.Operation;

public class ToggleLike extends Operation {
    public String id;
    /**
     * Present state: true means the activity is liked now, so the request removes the like.
     */
    public boolean liked;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("activities/" + this.id + "/likes");
        communication.setOperation(liked ? GetSocialCommunication.Operation.DELETE : GetSocialCommunication.Operation.CREATE);

        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                if (communication.getResponseCode() == 200 || communication.getResponseCode() == 201) {
                    callObserversOnSuccess();
                } else {
                    // Reuses onFailure so a bad status and a transport error notify observers the
                    // same way.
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
