package im.getsocial.sdk.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A blocking FIFO of events for a worker thread; the worker may take only the events of one class
 * and leave the others queued.
 */
public class EventQueue {
    private final LinkedList<Event> events = new LinkedList<Event>();

    public static class Event {
        public final int type;
        public final Object[] objects;

        public Event(int type, Object... objects) {
            this.type = type;
            this.objects = objects;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " " + type + " " + Arrays.toString(objects);
        }
    }

    public synchronized void addEvent(Event event) {
        events.add(event);
        notifyAll();
    }

    /**
     * Removes and returns the oldest event that is an instance of eventClass, waiting up to
     * timeout milliseconds for one; null when none came.
     */
    public synchronized Event getEvent(Class<? extends Event> eventClass, int timeout) {
        long deadline = System.currentTimeMillis() + timeout;
        while (true) {
            Iterator<Event> iterator = events.iterator();
            while (iterator.hasNext()) {
                Event event = iterator.next();
                if (eventClass.isInstance(event)) {
                    iterator.remove();
                    return event;
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
