/*
 * Connects the shared GSWAMPClient and reports the result twice. It goes first to the optional
 * CommunicationObserver, with null as the communication because no request object exists. It then
 * goes to the OperationObserver set through Operation.setObserver.
 */
package im.getsocial.sdk.core.operations;

import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;
import im.getsocial.sdk.core.communication.wamp.WAMPConnectionListener;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.operation.Operation;

/**
 * Opens and authenticates the WAMP session for the user now in the Session.
 */
public class AuthenticateWAMP extends Operation {

    private CommunicationObserver communicationObserver;

    /**
     * This overload takes a CommunicationObserver and sets a separate field; it does not replace
     * the base class's OperationObserver.
     */
    public void setObserver(CommunicationObserver communicationObserver) {
        this.communicationObserver = communicationObserver;
    }

    @Override
    public void execute() {
        GSWAMPClient.getInstance().connect(new WAMPConnectionListener(false) {
            @Override
            public void onSuccess() {
                if (communicationObserver != null) {
                    communicationObserver.callOnComplete(null);
                }
                callObserversOnSuccess();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (communicationObserver != null) {
                    communicationObserver.callOnFailure(null);
                }
                callObserversOnFailure();
            }
        });
    }
}
