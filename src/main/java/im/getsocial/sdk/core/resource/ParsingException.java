package im.getsocial.sdk.core.resource;

/**
 * A server answer or stored text that could not be read as the expected JSON.
 */
public class ParsingException extends Exception {

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(Throwable cause) {
        super(cause);
    }
}
