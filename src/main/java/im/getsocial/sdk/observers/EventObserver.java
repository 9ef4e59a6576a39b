/*
 * Base for event observers: callOnReceive wraps onReceive, with the event type and its payload
 * object, in a Runnable for the inherited run method.
 */
package im.getsocial.sdk.observers;

import im.getsocial.sdk.events.Event;

public abstract class EventObserver extends Observer {
    public abstract void onReceive(Event.Type type, Object object);

    public EventObserver(boolean usingMainThread) {
        super(usingMainThread);
    }

    public void callOnReceive(final Event.Type type, final Object object) {
        run(new Runnable() {
            @Override
            public void run() {
                onReceive(type, object);
            }
        });
    }
}
