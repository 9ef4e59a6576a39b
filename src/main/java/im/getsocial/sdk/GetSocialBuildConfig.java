/*
 * Resolves build constants when the class loads. The static block looks up
 * im.getsocial.sdk.BuildConfig by reflection and reads its public static API_PREFIX, ENVIRONMENT
 * and VERSION_NAME strings. It falls back to the literals given here when the class or a field is
 * absent or inaccessible. isMasterEnvironment compares ENVIRONMENT with master, ignoring case.
 */
package im.getsocial.sdk;

public class GetSocialBuildConfig {
    public static final String API_PREFIX;
    public static final String ENVIRONMENT;

    public static final String ENV_MASTER = "master";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_TESTING = "testing";
    public static final String VERSION_NAME;

    static {
        final Class clz = getBuildConfig();
        API_PREFIX = getField(clz, "API_PREFIX", "v25");
        ENVIRONMENT = getField(clz, "ENVIRONMENT", ENV_TESTING);
        VERSION_NAME = getField(clz, "VERSION_NAME", "3.4.0");
    }

    public static boolean isMasterEnvironment() {
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }

    private static Class getBuildConfig() {
        Class clz;
        try {
            clz = Class.forName("im.getsocial.sdk.BuildConfig");
        } catch (ClassNotFoundException e) {
            clz = null;
        }
        return clz;
    }

    /**
     * Returns defaultValue unless clz is non-null and exposes a readable public field of that
     * name; get(null) reads a static field without an instance.
     */
    private static String getField(Class clz, String fieldName, String defaultValue) {
        if (clz != null) {
            try {
                defaultValue = (String) clz.getField(fieldName).get(null);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }

        return defaultValue;
    }
}
