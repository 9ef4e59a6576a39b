/*
 * Development logging helpers for thread checks, caller location, stack traces and JSON dumps of
 * objects, all at debug level.
 */
package im.getsocial.sdk.core.util;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

public class DebugUtil {

    private static final String DEBUG_TAG = "debug";

    public static boolean isOnUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void printCurrentClassAndLine() {

        // Frame 3 of the captured stack is taken as the caller of this method.
        Log.d(DEBUG_TAG, "executing in " + Thread.currentThread().getStackTrace()[3].getClassName() + " on line " + Thread.currentThread().getStackTrace()[3].getLineNumber());
    }

    public static void printCurrentClassAndLine(String tag) {

        Log.d(tag, "executing in " + Thread.currentThread().getStackTrace()[3].getClassName() +
                " on line " +
                Thread.currentThread().getStackTrace()[3].getLineNumber());
    }

    public static void printCurrentStack() {
        // Logs frames 5 to 19, at most 15 lines.
        printCurrentStack(DEBUG_TAG, 20);
    }

    public static void printCurrentStack(String tag, int max) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        printStackTrace(tag, stackTraceElements, 5, max);
    }

    public static void printStackTrace(String tag, StackTraceElement[] stackTraceElements, int from, int to) {
        // Also bounded by the array length, so a large to cannot overrun it; from at or past to
        // logs nothing.
        for (int i = from; i < to && i < stackTraceElements.length; i++) {
            Log.d(tag, stackTraceElements[i].toString());
        }
    }

    /**
     * logs each line of the string separately
     */
    public static void printLongStringWithLines(String tag, String longString) {
        // String.split drops trailing empty strings, so blank lines at the end are not logged.
        String[] split = longString.split("\n");
        for (String s : split) {
            Log.d(tag, s);
        }
    }

    /**
     * prints out a json representation of the object
     */
    public static void printObject(String tag, Object object) {
        if (object == null) {
            Log.d(tag, "object is null");
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // JsonElements are logged compactly via toString; anything else is pretty-printed by a new
        // Gson on each call.
        if (object instanceof JsonElement) {
            Log.d(tag, object.toString());
        } else {
            Log.d(tag, gson.toJson(object));
        }
    }
}
