package im.getsocial.sdk.core;

/**
 * Versions and environment this SDK build announces to the server.
 */
public class GetSocialBuildConfig {
    public static final String API_VERSION = "v1";
    public static final String CHAT_VERSION = "1.0.0";
    public static final String ENV_MASTER = "master";
    public static final String ENVIRONMENT = ENV_MASTER;

    public static boolean isMasterEnvironment() {
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }
}
