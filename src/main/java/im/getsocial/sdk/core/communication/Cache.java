package im.getsocial.sdk.core.communication;

import im.getsocial.sdk.core.GetSocial;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory store of server answers keyed by their URL, read back by requests that prefer the
 * cache.
 */
public class Cache {

    public static class NoSuchEntryException extends Exception {
        public NoSuchEntryException(String url) {
            super(url);
        }
    }

    private static final Cache instance = new Cache();

    private final Map<String, byte[]> entries = new HashMap<>();
    private final Map<String, String> eTags = new HashMap<>();

    public static Cache getInstance() {
        return instance;
    }

    public synchronized void cache(String url, String eTag, byte[] body) {
        entries.put(url, body);
        eTags.put(url, eTag);
    }

    public synchronized byte[] retrieve(Communication communication) throws NoSuchEntryException {
        String url = communication instanceof GetSocialCommunication
                ? GetSocial.API + ((GetSocialCommunication) communication).getUri() : communication.getUrl();
        byte[] body = entries.get(url);
        if (body == null) {
            throw new NoSuchEntryException(url);
        }
        return body;
    }

    public synchronized void clear() {
        entries.clear();
        eTags.clear();
    }
}
