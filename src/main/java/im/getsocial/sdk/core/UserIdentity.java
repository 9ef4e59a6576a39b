package im.getsocial.sdk.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An identity on an outside provider that can be linked to the current user: the provider's name
 * and the user id and token it issued.
 */
public class UserIdentity {

    public static final String PROVIDER_FACEBOOK = "facebook";

    private final String provider;
    private final Map<String, String> info = new HashMap<>();

    protected UserIdentity(String provider, String userId, String accessToken) {
        this.provider = provider;
        if (userId != null) {
            info.put("user_id", userId);
        }
        info.put("token", accessToken);
    }

    /**
     * The server reads the Facebook user id from the token.
     */
    public static UserIdentity createFacebookIdentity(String accessToken) {
        return new UserIdentity(PROVIDER_FACEBOOK, null, accessToken);
    }

    public static UserIdentity create(String provider, String userId, String accessToken) {
        return new UserIdentity(provider, userId, accessToken);
    }

    public String getProvider() {
        return provider;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
