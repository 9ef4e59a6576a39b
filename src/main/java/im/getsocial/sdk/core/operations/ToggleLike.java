/*
 * Sends one WAMP request on activities/{id}/likes: DELETE when liked is true, CREATE otherwise.
 * Only API codes 200 and 201 count as success. Any other code takes the failure path, so to the
 * observer a refused toggle looks the same as a failed one.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;

/**
 * Likes an activity, or takes the like back when liked holds that it was liked.
 */
public class ToggleLike extends Operation {
    public String id;
    public boolean liked;

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("activities/" + this.id + "/likes");
        communication.setWAMPRequest(true);
        // liked is not changed here, so running the same operation twice sends the same request
        // twice.
        communication.setOperation(liked ? GetSocialCommunication.Operation.DELETE : GetSocialCommunication.Operation.CREATE);
        communication.setObserver(new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                int code = ((GetSocialCommunication) communication).getApiResponseCode();
                if (code == 200 || code == 201) {
                    callObserversOnSuccess();
                } else {
                    // Calls the local failure handler directly, not callOnFailure, so it runs on
                    // the current thread.
                    onFailure(communication);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                callObserversOnFailure();
            }
        });
        // Posted to the main looper, so execute returns before the request starts.
        runOnMain(communication);
    }
}
