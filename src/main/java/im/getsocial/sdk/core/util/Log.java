/*
 * Formats a message, appends a stack trace when an error is given, and writes it at the chosen
 * level and tag through android.util.Log.println. Every overload ends in log(), which drops levels
 * below verbosityLevel. Overloads without a tag use DEFAULT_TAG.
 */
package im.getsocial.sdk.core.util;

/**
 * SDK logging to android.util.Log under one tag per caller. Messages are format strings when
 * arguments follow; levels below the verbosity level are dropped.
 */
public class Log {

    private static final String DEFAULT_TAG = "GetSocial";
    /**
     * Starts at VERBOSE, the lowest Android level, so nothing is dropped until setVerbosityLevel
     * is called. Setting WARN then drops v, d and i.
     */
    private static int verbosityLevel = android.util.Log.VERBOSE;

    public static void setVerbosityLevel(int level) {
        verbosityLevel = level;
    }

    private static void log(int level, String tag, Throwable error, String message, Object... args) {
        if (level < verbosityLevel) {
            return;
        }
        // String.format runs only when arguments are given, so a message with a literal percent
        // sign and no arguments is written as is. A null message becomes empty text.
        String text = message == null ? "" : (args.length > 0 ? String.format(message, args) : message);
        if (error != null) {
            text = text + "\n" + android.util.Log.getStackTraceString(error);
        }
        android.util.Log.println(level, tag, text);
    }

    public static void v(String tag, String message, Object... args) { log(android.util.Log.VERBOSE, tag, null, message, args); }
    public static void d(String tag, String message, Object... args) { log(android.util.Log.DEBUG, tag, null, message, args); }
    public static void i(String tag, String message, Object... args) { log(android.util.Log.INFO, tag, null, message, args); }
    public static void w(String tag, String message, Object... args) { log(android.util.Log.WARN, tag, null, message, args); }
    public static void e(String tag, String message, Object... args) { log(android.util.Log.ERROR, tag, null, message, args); }

    public static void w(String tag, Throwable error, String message, Object... args) { log(android.util.Log.WARN, tag, error, message, args); }
    public static void e(String tag, Throwable error, String message, Object... args) { log(android.util.Log.ERROR, tag, error, message, args); }

    public static void e(Throwable error, String message, Object... args) { e(DEFAULT_TAG, error, message, args); }
    /**
     * The error's own message is the text; if that message is null, the text is empty and only the
     * trace follows.
     */
    public static void e(String tag, Throwable error) { e(tag, error, error.getMessage()); }

    /**
     * These call the tagged overload with no arguments, so the message is written without
     * formatting.
     */
    public static void v(String message) { v(DEFAULT_TAG, message); }
    public static void d(String message) { d(DEFAULT_TAG, message); }
    public static void i(String message) { i(DEFAULT_TAG, message); }
    public static void w(String message) { w(DEFAULT_TAG, message); }
    public static void e(String message) { e(DEFAULT_TAG, message); }
    public static void d(String tag, Throwable error, String message, Object... args) { log(android.util.Log.DEBUG, tag, error, message, args); }
    public static void i(String tag, Throwable error, String message, Object... args) { log(android.util.Log.INFO, tag, error, message, args); }
    public static void i(Throwable error, String message) { i(DEFAULT_TAG, error, message); }
    public static void w(Throwable error, String message) { w(DEFAULT_TAG, error, message); }
}
