package im.getsocial.sdk.core.resources;

/**
 * Whether a user is online, with the number the chat server uses for it.
 */
public enum PresenceType {
    UNKNOWN(-1),
    OFFLINE(0),
    ONLINE(1);

    private final int intValue;

    PresenceType(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static PresenceType fromInt(int value) {
        for (PresenceType type : values()) {
            if (type.intValue == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
