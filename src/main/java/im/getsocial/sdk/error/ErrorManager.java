/*
 * Turns an Error value into a localised title and message, shows it as an alert when a Context is
 * given, logs it, and always passes it on to analytics. Both the analytics payload and the log
 * line come from the same static map, which is filled once when the class loads.
 */
package im.getsocial.sdk.error;

import android.app.AlertDialog;
import android.content.Context;

import im.getsocial.sdk.events.Bus;
import im.getsocial.sdk.events.Event;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {

    /**
     * Sent with Event.Type.ERROR. It holds the error's enum name and the stack trace as text, one
     * frame per line.
     */
    public static class AnalyticsBundle {
        public String error;
        public String stackTrace;
    }

    private static final String TAG = ErrorManager.class.getCanonicalName();

    public static enum Error {
        NoInternetConnection,
        GenericErrorOccurred,
        NoUsersFollowedChat,
        InternalFacebookPlugin
    }

    /**
     * Has an entry for each of the four Error values. The localised strings are read when the
     * class loads, so they reflect the language active at that time.
     */
    private static final Map<Error, Feedback> errors = new HashMap<Error, Feedback>();

    static {
        errors.put(Error.NoInternetConnection,
                new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().NoInternetConnection));
        errors.put(Error.GenericErrorOccurred,
                new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().SignUpGenericErrorMessage));
        errors.put(Error.NoUsersFollowedChat,
                new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, Localisation.getStrings().GroupChatCreateNoFollowingsAlertMessage));
        errors.put(Error.InternalFacebookPlugin,
                new Feedback(Localisation.getStrings().ErrorAlertMessageTitle, "Could not connect to Facebook!"));
    }

    public static void error(Context context, Error error) {
        Feedback feedback = errors.get(error);
        // With a null context no dialog is shown, but the warning log and the analytics event
        // still happen.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(feedback.title);
            builder.setMessage(feedback.message);
            builder.setPositiveButton(Localisation.getStrings().OkButton, null);
            // The dialog can't be cancelled, so only the OK button, which has no listener and just
            // dismisses it, closes it.
            builder.setCancelable(false);
            builder.create().show();
        }
        Log.w(TAG, "Oops an error has been received: " + feedback.title + " | " + feedback.message);

        sendErrorToAnalytics(error);
    }

    private static void sendErrorToAnalytics(Error error) {
        // The current thread's trace begins with the VM and Thread frames that capture it, then
        // this class's own frames.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements != null) {
            boolean append = false;
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                // Leading frames from VMStack, Thread and this class are skipped until the first
                // other frame. After that every frame is kept. For example, VMStack,
                // Thread.getStackTrace, sendErrorToAnalytics, error, Caller.run gives a trace that
                // starts at Caller.run.
                if (append == false
                        && !stackTraceElement.getClassName().equalsIgnoreCase("dalvik.system.VMStack")
                        && !stackTraceElement.getClassName().equalsIgnoreCase("java.lang.Thread")
                        && !stackTraceElement.getClassName().equalsIgnoreCase(ErrorManager.class.getName())) {
                    append = true;
                }
                if (append) {
                    builder.append(stackTraceElement.toString());
                    builder.append("\n");
                }
            }
            AnalyticsBundle bundle = new AnalyticsBundle();
            bundle.error = error.name();
            bundle.stackTrace = builder.toString();
            Bus.getInstance().fireEvent(Event.Type.ERROR, bundle);
        }
    }
}
