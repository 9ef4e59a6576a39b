package im.getsocial.sdk;

/**
 * An error answered by the GetSocial API, with the API's error code.
 */
public class GetSocialApiException extends Exception {
    private final int errorCode;

    public GetSocialApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
