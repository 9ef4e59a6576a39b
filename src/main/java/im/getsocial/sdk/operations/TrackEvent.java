/*
 * Sends a prebuilt analytics request body to the "analytics" endpoint as a CREATE request, and
 * calls queue() on a network failure. The body string is the operation's only persisted state, so
 * serialize and deserialize pass it through unchanged.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.operation.QueueableOperation;

public class TrackEvent extends QueueableOperation {

    /**
     * Raw request body, sent exactly as stored; nothing here parses or checks it as JSON.
     */
    public String requestBody;

    @Override
    public int getOperationType() {
        return 11;
    }

    @Override
    public String serialize() {
        return requestBody;
    }

    @Override
    public void deserialize(final String data) {
        this.requestBody = data;
    }

    @Override
    public void execute() {
        GetSocialCommunication communication = new GetSocialCommunication("analytics");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);
        communication.setRequestBody(requestBody);
        communication.setObserver(new CommunicationObserver(false) {

            @Override
            protected void onComplete(final Communication response) {
                // Any completion counts as success, because the response code is not examined
                // here, unlike the invite and install tracking operations.
                callObserversOnSuccess();
            }

            @Override
            protected void onFailure(final Communication response) {
                queue();
            }

        });

        communicator.execute(communication);
    }
}
