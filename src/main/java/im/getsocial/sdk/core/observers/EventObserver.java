/*
 * Delivers each bus event to the subclass's on(Event), either at once or posted to the main
 * looper, as the constructor flag chose.
 */
package im.getsocial.sdk.core.observers;

import im.getsocial.sdk.core.events.Event;
import im.getsocial.sdk.core.listeners.Listener;

/**
 * Receives the bus events it was added for.
 */
public abstract class EventObserver extends Listener {

    public EventObserver(boolean listenOnMainThread) {
        super(listenOnMainThread);
    }

    protected abstract void on(Event event);

    public void callOn(final Event event) {
        run(new Runnable() {
            @Override
            public void run() {
                on(event);
            }
        });
    }
}
