package im.getsocial.sdk.resource;

/**
 * Thrown when a response cannot be turned into resources.
 */
public class ParsingException extends Exception {
    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
