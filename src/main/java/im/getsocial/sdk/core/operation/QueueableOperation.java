package im.getsocial.sdk.core.operation;

import im.getsocial.sdk.core.communication.Communication;
import im.getsocial.sdk.core.communication.GetSocialCommunication;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;

import java.util.ArrayList;
import java.util.List;

/**
 * An operation that waits in the queue while the session lacks the app or the user, and is sent
 * again when the session is authenticated. Its state survives as the text of serialize().
 */
public abstract class QueueableOperation extends Operation {

    private static final List<QueueableOperation> queue = new ArrayList<>();

    public abstract int getOperationType();

    public abstract String serialize();

    public abstract void deserialize(String data) throws ParsingException;

    /**
     * Reports success once the server has stored the request; a request that failed or was
     * refused waits in the queue.
     */
    protected CommunicationObserver sendOrQueueObserver() {
        return new CommunicationObserver(false) {
            @Override
            protected void onComplete(Communication communication) {
                int apiResponseCode = ((GetSocialCommunication) communication).getApiResponseCode();
                if (apiResponseCode == 200 || apiResponseCode == 201) {
                    callObserversOnSuccess();
                } else {
                    queue();
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                queue();
            }
        };
    }

    public void queue() {
        synchronized (queue) {
            queue.add(this);
        }
    }

    /**
     * Executes every waiting operation once; those that still cannot be sent queue themselves
     * again.
     */
    public static void flushQueue() {
        List<QueueableOperation> waiting;
        synchronized (queue) {
            waiting = new ArrayList<>(queue);
            queue.clear();
        }
        for (QueueableOperation operation : waiting) {
            OperationHandler.getInstance().execute(operation);
        }
    }
}
