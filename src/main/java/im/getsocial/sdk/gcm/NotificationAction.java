/*
 * Parses a notification's action list and turns each known action id into a concrete action that
 * can be performed. The list is a flat JSON array of alternating ids and arguments. Each action
 * gets the notification's user guid together with its arguments, which readArgs consumes during
 * construction.
 */
package im.getsocial.sdk.gcm;

import im.getsocial.sdk.gcm.actions.OpenActivity;
import im.getsocial.sdk.gcm.actions.OpenDialog;
import im.getsocial.sdk.gcm.actions.OpenProfile;
import im.getsocial.sdk.core.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class NotificationAction {

    protected static final String ACTION_ID_OPEN_PROFILE = "1";

    protected static final String ACTION_ID_OPEN_ACTIVITY = "2";

    protected static final String ACTION_ID_OPEN_CONVERSATION = "3";

    public static final String TAG = NotificationAction.class.getSimpleName();

    /**
     * Set before readArgs runs, so readArgs can already use it.
     */
    public String userGuid;

    protected NotificationAction(String userGuid, String... arguments) {
        this.userGuid = userGuid;
        // This runs inside the base constructor, before subclass field initializers, so any
        // explicit initializer in a subclass overwrites values that readArgs assigned.
        readArgs(arguments);
    }

    /**
     * Takes pairs of id and arguments. For example, ["1","abc","2",["x","y"]] gives an OpenProfile
     * with {"abc"} and an OpenActivity with {"x","y"}. A null input returns an empty list.
     */
    protected static List<NotificationAction> parse(String userGuid, String notificationActions) {
        List<NotificationAction> notificationActionsList = new ArrayList<NotificationAction>();

        if (notificationActions != null) {
            try {
                JSONArray jsonArray = new JSONArray(notificationActions);
                String actionId;
                String[] arguments;
                for (int i = 0; i < jsonArray.length(); i += 2) {
                    actionId = (String) jsonArray.get(i);

                    // Arguments can be a nested array, with each element turned into a string, or
                    // a single value.
                    if (jsonArray.get(i + 1) instanceof JSONArray) {
                        JSONArray argumentsAsJSONArray = (JSONArray) jsonArray.get(i + 1);
                        arguments = new String[argumentsAsJSONArray.length()];
                        for (int j = 0; j < argumentsAsJSONArray.length(); j++) {
                            arguments[j] = String.valueOf(argumentsAsJSONArray.get(j));
                        }
                    } else {
                        String argument = String.valueOf(jsonArray.get(i + 1));
                        // An empty string means no arguments, so the action gets a zero-length
                        // array.
                        if ("".equalsIgnoreCase(argument)) {
                            arguments = new String[0];
                        } else {
                            arguments = new String[]{argument};
                        }

                    }
                    if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_PROFILE)) {
                        notificationActionsList
                                .add(new OpenProfile(userGuid, arguments));
                    } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_ACTIVITY)) {
                        notificationActionsList
                                .add(new OpenActivity(userGuid, arguments));
                    } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_CONVERSATION)) {
                        notificationActionsList
                                .add(new OpenDialog(userGuid, arguments));
                    }
                }

            } catch (IllegalArgumentException ilEx) {
                Log.d(TAG, "Error occurred while creating an action: wrong arguments.");
                ilEx.printStackTrace();
            } catch (JSONException e) {
                Log.d(TAG, "Error occurred while parsing the actions list.");
                e.printStackTrace();
            }
        }
        return notificationActionsList;
    }

    protected abstract void readArgs(String... arguments);

    public abstract void perform();

}
