/*
 * Base for operations that can be stored in the Queue and rebuilt later: subclasses give a type
 * number and turn their state into text and back.
 */
package im.getsocial.sdk.operation;

import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;

import org.json.JSONException;

public abstract class QueueableOperation extends OperationBase {
    /**
     * Saved in the queue table and mapped back to classes by Queue.flush, so changing one rebuilds
     * earlier rows as another operation.
     */
    public static final int UPLOAD_AVATAR = 6;
    public static final int PUSH_NOTIFICATIONS = 7;
    public static final int TRACK_INVITES_SENT = 8;
    public static final int TRACK_EVENT = 11;
    public static final int TRACK_INVITES_RECEIVED = 9;
    public static final int TRACK_INSTALL = 10;

    public static final int AWARD_ACHIEVEMENT = 2;
    public static final int SUBMIT_SCORE = 3;
    public static final int SAVE = 4;

    public static final int REFERRAL_DATA_URL_UPDATE = 12;

    protected transient QueueableOperationObserver observer;

    abstract public int getOperationType();

    abstract public String serialize() throws JSONException;

    abstract public void deserialize(String data) throws JSONException;

    @Override
    public void setObserver(OperationObserver observer) {
        // Any OperationObserver other than a QueueableOperationObserver or null makes this cast
        // throw.
        this.observer = (QueueableOperationObserver)observer;
    }

    @Override
    protected QueueableOperationObserver getObserver() {
        return observer;
    }

    public void queue() {
        // The Queue must already exist, since getInstance returns null before then.
        Queue.getInstance().queue(this);

        if (observer != null)
            observer.callOnQueue(this);
    }
}
