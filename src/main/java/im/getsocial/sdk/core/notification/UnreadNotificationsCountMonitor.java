/*
 * Keeps one shared unread count together with the timestamp of the update that set it. Listeners
 * are called with the new count only when an update is at least as recent and changes the number.
 * They are called outside the lock, on a copy of the list.
 */
package im.getsocial.sdk.core.notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's unread notifications count. A count stamped older than the one held is
 * ignored; a change reaches the listeners.
 */
public class UnreadNotificationsCountMonitor {

    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    private static final UnreadNotificationsCountMonitor instance = new UnreadNotificationsCountMonitor();

    private final List<OnCountChangedListener> listeners = new ArrayList<>();
    private int number;
    /**
     * Starts at the lowest long, so the first update always passes the stamp check.
     */
    private long timestamp = Long.MIN_VALUE;

    public static UnreadNotificationsCountMonitor getInstance() {
        return instance;
    }

    public synchronized int getNumber() {
        return number;
    }

    public void setNumber(int number, long timestamp) {
        List<OnCountChangedListener> toCall;
        synchronized (this) {
            // Equal timestamps pass. With stamp 10 and count 3 held, setNumber(5, 10) is applied,
            // but setNumber(7, 9) is dropped.
            if (timestamp < this.timestamp) {
                return;
            }
            // The stamp moves forward even when the count is unchanged, so a later update with an
            // older stamp is still refused.
            this.timestamp = timestamp;
            if (number == this.number) {
                return;
            }
            this.number = number;
            toCall = new ArrayList<>(listeners);
        }
        for (OnCountChangedListener listener : toCall) {
            listener.onCountChanged(number);
        }
    }

    public synchronized void addListener(OnCountChangedListener listener) {
        listeners.add(listener);
    }
}
