/*
 * Collects a provider's identity values into a string map under fixed keys. Values that were not
 * supplied are skipped, so the map holds only what the provider gave.
 */
package im.getsocial.sdk.plugins.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the identity map an AuthPlugin hands to verifyUserIdentity.
 */
public class AuthPluginUtils {
    public static final String KEY_EXTERNAL_USER_ID = "external_user_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_ACCESS_TOKEN_SECRET = "access_token_secret";
    public static final String KEY_EXPIRATION_DATE = "expiration_date";

    /**
     * Empty values and a negative expiration are left out.
     */
    public static Map<String, String> createMap(String externalUserId, String accessToken, String accessTokenSecret, long expirationDate) {
        Map<String, String> map = new HashMap<String, String>();
        putIfSet(map, KEY_EXTERNAL_USER_ID, externalUserId);
        putIfSet(map, KEY_ACCESS_TOKEN, accessToken);
        putIfSet(map, KEY_ACCESS_TOKEN_SECRET, accessTokenSecret);
        // Zero is kept: 0 becomes "0". Any negative number, such as -1, leaves the key out, so
        // callers pass a negative value when there is no expiration.
        if (expirationDate >= 0) {
            map.put(KEY_EXPIRATION_DATE, Long.toString(expirationDate));
        }
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        // Both null and "" count as not set; a whitespace-only value is still stored.
        if (value != null && value.length() > 0) {
            map.put(key, value);
        }
    }
}
