/*
 * Keeps one shared registry that maps each event type to its observers. addObserverFor and
 * removeObserver change it while holding the instance lock. fireEvent copies a type's list under
 * that lock, then calls each observer with the lock released. An observer may therefore register
 * or remove observers while it is being notified, and that does not alter the delivery already
 * under way.
 */
package im.getsocial.sdk.events;

import im.getsocial.sdk.observers.EventObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus: observers register for event types and receive each fired event.
 */
public class Bus {
    /**
     * Created lazily. getInstance is static synchronized, so two threads calling it first cannot
     * build two buses.
     */
    private static Bus instance;

    private final Map<Event.Type, List<EventObserver>> observers = new HashMap<Event.Type, List<EventObserver>>();

    public static synchronized Bus getInstance() {
        if (instance == null) {
            instance = new Bus();
        }
        return instance;
    }

    public synchronized void addObserverFor(Event.Type type, EventObserver observer) {
        List<EventObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<EventObserver>();
            observers.put(type, list);
        }
        // Each observer is held at most once per type, so registering it twice for a type still
        // delivers only one call per fired event.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public void addObserverFor(Event.Type[] types, EventObserver observer) {
        for (Event.Type type : types) {
            addObserverFor(type, observer);
        }
    }

    /**
     * Removes the observer from every type's list. Lists left empty stay in the map, and firing
     * their type then notifies nobody.
     */
    public synchronized void removeObserver(EventObserver observer) {
        for (List<EventObserver> list : observers.values()) {
            list.remove(observer);
        }
    }

    public void fireEvent(Event.Type type) {
        fireEvent(type, null);
    }

    public void fireEvent(Event.Type type, Object object) {
        List<EventObserver> targets;
        synchronized (this) {
            List<EventObserver> list = observers.get(type);
            if (list == null) {
                return;
            }
            // The snapshot taken here is what gets notified, so changes made during the loop apply
            // only to later events.
            targets = new ArrayList<EventObserver>(list);
        }
        for (EventObserver observer : targets) {
            observer.callOnReceive(type, object);
        }
    }
}
