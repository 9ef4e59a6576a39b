/*
 * Keeps, for each event type, the observers added for it, and passes each fired event to a copy of
 * that list, so observers are called outside the bus lock. The whole process shares one instance.
 * An observer added for several types, or twice for one type, is called once per entry.
 */
package im.getsocial.sdk.core.events;

import im.getsocial.sdk.core.observers.EventObserver;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide event bus: observers are added per event type and each fired event reaches the
 * observers of its type.
 */
public class Bus {

    private static final Bus instance = new Bus();

    /**
     * This is an EnumMap keyed by type, and a type gets its list only when the first observer is
     * added for it.
     */
    private final Map<Event.Type, List<EventObserver>> observers = new EnumMap<>(Event.Type.class);

    public static Bus getInstance() {
        return instance;
    }

    public synchronized void addObserverFor(Event.Type[] types, EventObserver observer) {
        for (Event.Type type : types) {
            List<EventObserver> list = observers.get(type);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(type, list);
            }
            list.add(observer);
        }
    }

    public void fireEvent(Event.Type type, Object data) {
        List<EventObserver> list;
        synchronized (this) {
            // The copy is taken under the lock, so adds made while observers are being called
            // leave this walk alone. A type with no observers gives an empty list and no calls.
            list = observers.containsKey(type) ? new ArrayList<>(observers.get(type)) : new ArrayList<EventObserver>();
        }
        Event event = new Event(type, data);
        for (EventObserver observer : list) {
            observer.callOn(event);
        }
    }
}
