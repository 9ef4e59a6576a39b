/*
 * Turns a notification's action list, a JSON array string, into NotificationAction objects that
 * subclasses fill from string arguments and run through perform. parse walks the array in pairs of
 * action id and arguments. It builds OpenProfile and OpenActivity directly and creates the
 * chat-room action by reflection from its class name, so this code has no compile-time reference
 * to it. Unknown ids are skipped, and any of the caught reflection or parsing errors stops the
 * loop and returns the actions built so far.
 */
package im.getsocial.sdk.core.gcm;

import com.google.gson.JsonArray;

import im.getsocial.sdk.core.gcm.actions.OpenActivity;
import im.getsocial.sdk.core.gcm.actions.OpenProfile;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.GsonHelper;
import im.getsocial.sdk.core.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class NotificationAction {
  public static final String TAG = NotificationAction.class.getSimpleName();

  protected static final String ACTION_ID_OPEN_PROFILE = "1";
  protected static final String ACTION_ID_OPEN_ACTIVITY = "2";
  protected static final String ACTION_ID_OPEN_CHAT_ROOM = "3";

  public String userGuid;

  /**
   * readArgs runs inside this constructor, before a subclass's own field initializers, so a
   * subclass field set in readArgs is overwritten if it also has an initializer.
   */
  protected NotificationAction(String userGuid, String... args) {
    this.userGuid = userGuid;
    readArgs(args);
  }

  protected static List<NotificationAction> parse(String userGuid, String actions) {
    List<NotificationAction> res = new ArrayList<>();

    if (actions != null) {
      try {
        // The array holds pairs of action id and its arguments
        final JsonArray jArr = GsonHelper.parseToJsonArray(actions);
        for (int i = 0; i < jArr.size(); i ++) {
          // This post-increment plus the loop's own i++ advance two places per pass. Example:
          // ["1","abc","2",["x","y"]] yields OpenProfile with {"abc"} and OpenActivity with
          // {"x","y"}.
          final String actionId = jArr.get(i ++).getAsString();
          String[] args;

          if(i < jArr.size() && jArr.get(i).isJsonArray()) {
            final JsonArray jArgs = jArr.get(i).getAsJsonArray();
            args = new String[jArgs.size()];
            for(int j = 0; j < jArgs.size(); j ++) {
              args[j] = jArgs.get(j).getAsString();
            }
          } else {
            // A missing or empty second element gives an empty argument array rather than one
            // empty string.
            String arg = i < jArr.size() ? GsonHelper.asString(jArr.get(i), "") : "";
            if ("".equalsIgnoreCase(arg)) {
              args = new String[0];
            } else {
              args = new String[]{ arg };
            }
          }

          // Ids are compared as strings, and an unknown id adds nothing.
          if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_PROFILE)) {
            res.add(new OpenProfile(userGuid, args));
          } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_ACTIVITY)) {
            res.add(new OpenActivity(userGuid, args));
          } else if (actionId.equalsIgnoreCase(ACTION_ID_OPEN_CHAT_ROOM)) {
            // The class is loaded by name, so if it is absent the ClassNotFoundException handler
            // below ends parsing.
            res.add(
                (NotificationAction) Class.forName("im.getsocial.sdk.chat.gcm.actions.OpenDialog")
                    .getConstructor(String.class, String[].class)
                    .newInstance(userGuid, args));
          }
        }
      } catch (IllegalArgumentException e) {
        // Each handler only logs and falls through to return the partial list, so the caller never
        // sees these exceptions.
        Log.d(TAG, "Error occurred while creating an action: wrong arguments.");
        e.printStackTrace();
      } catch (ParsingException e) {
        Log.d(TAG, "Error occurred while parsing the actions list.");
        e.printStackTrace();
      } catch (InstantiationException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
          e.printStackTrace();
      } catch (IllegalAccessException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      } catch (ClassNotFoundException e) {
        Log.d(TAG, "Error occurred while instancing the action.");
        e.printStackTrace();
      }
    }
    return res;
  }

  protected abstract void readArgs(String... args);
  public abstract void perform();
}
