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

    public byte[] retrieve(Communication communication) throws NoSuchEntryException {
        return retrieve(communication instanceof GetSocialCommunication
                ? GetSocial.API + ((GetSocialCommunication) communication).getUri() : communication.getUrl(), null);
    }

    /**
     * An eTag, when given, must match the one stored with the entry.
     */
    public synchronized byte[] retrieve(String url, String eTag) throws NoSuchEntryException {
        byte[] body = eTag == null || eTag.equals(eTags.get(url)) ? entries.get(url) : null;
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
