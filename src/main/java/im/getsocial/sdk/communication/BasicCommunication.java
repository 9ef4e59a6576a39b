package im.getsocial.sdk.communication;

/**
 * A plain request to any address, e.g. an image download, without the API's signing.
 */
public class BasicCommunication extends Communication {
    private final String url;

    public BasicCommunication(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setMethod(Method method) {
        super.setMethod(method);
    }
}
