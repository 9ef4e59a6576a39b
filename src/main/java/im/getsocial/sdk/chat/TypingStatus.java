package im.getsocial.sdk.chat;

/**
 * Whether a chat participant is typing, with the number the chat server uses for it.
 */
public enum TypingStatus {
    UNKNOWN(-1),
    NOT_TYPING(0),
    TYPING(1);

    private final int intValue;

    TypingStatus(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    public static TypingStatus fromInt(int value) {
        for (TypingStatus type : values()) {
            if (type.intValue == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
