package im.getsocial.sdk.util;

/**
 * The SDK's logger: tagged, printf-style messages on top of android.util.Log.
 */
public class Log {
    private static final String TAG = "GetSocial";

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }

    public static void v(String tag, String message, Object... args) { android.util.Log.v(tag, format(message, args)); }
    public static void d(String tag, String message, Object... args) { android.util.Log.d(tag, format(message, args)); }
    public static void i(String tag, String message, Object... args) { android.util.Log.i(tag, format(message, args)); }
    public static void w(String tag, String message, Object... args) { android.util.Log.w(tag, format(message, args)); }
    public static void e(String tag, String message, Object... args) { android.util.Log.e(tag, format(message, args)); }

    public static void v(String message) { android.util.Log.v(TAG, String.valueOf(message)); }
    public static void d(String message) { android.util.Log.d(TAG, String.valueOf(message)); }
    public static void i(String message) { android.util.Log.i(TAG, String.valueOf(message)); }
    public static void w(String message) { android.util.Log.w(TAG, String.valueOf(message)); }
    public static void e(String message) { android.util.Log.e(TAG, String.valueOf(message)); }

    public static void i(Throwable e, String message) { android.util.Log.i(TAG, String.valueOf(message), e); }
    public static void w(Throwable e, String message) { android.util.Log.w(TAG, String.valueOf(message), e); }
    public static void e(Throwable e, String message) { android.util.Log.e(TAG, String.valueOf(message), e); }

    public static void d(String tag, Throwable e, String message, Object... args) { android.util.Log.d(tag, format(message, args), e); }
    public static void i(String tag, Throwable e, String message, Object... args) { android.util.Log.i(tag, format(message, args), e); }
    public static void w(String tag, Throwable e, String message, Object... args) { android.util.Log.w(tag, format(message, args), e); }
    public static void e(String tag, Throwable e, String message, Object... args) { android.util.Log.e(tag, format(message, args), e); }
}
