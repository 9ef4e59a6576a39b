package im.getsocial.sdk.core.events;

/**
 * One event on the SDK's bus: its type and the value it carries.
 */
public class Event {

    public enum Type {
        ACTIVITY_ON_RESUME,
        ACTIVITY_ON_PAUSE,
        USER_LANGUAGE_CHANGED
    }

    public final Type type;
    public final Object data;

    public Event(Type type, Object data) {
        this.type = type;
        this.data = data;
    }
}
