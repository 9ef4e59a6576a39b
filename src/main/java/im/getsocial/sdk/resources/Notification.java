/*
 * Builds a notification from JSON that holds a "notification" record and a "relations.data" block
 * with "origin" and "subject" objects. parse hands each nested object to ResourceFactory. Inside
 * origin and subject, findEntityKey picks the wrapper key that names the entity type, and that key
 * selects which nested object is read.
 */
package im.getsocial.sdk.resources;

import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.resource.Resource;
import im.getsocial.sdk.resource.ResourceFactory;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends Resource {
    public enum Type {
        COMMENT, LIKE, FOLLOW, ACTIVITY
    }

    /**
     * Wrapper keys accepted by findEntityKey. The first match follows the JSON object's key
     * iteration order, not the order of this list.
     */
    private static final List<String> entityTypes = Arrays.asList("user", "game", "developer", "charity", "cause", "activity");

    private NotificationBasic notificationBasic;
    private UserForLists originEntity;
    private String originEntityType;
    private Resource subjectEntity;
    private String subjectEntityType;

    public NotificationBasic getNotificationBasic() {
        return notificationBasic;
    }

    public UserForLists getOrigin() {
        return originEntity;
    }

    public Resource getSubject() {
        return subjectEntity;
    }

    @Override
    protected void parse(JSONObject data) throws ParsingException, JSONException {
        notificationBasic = new ResourceFactory<>(NotificationBasic.class, data.getJSONObject("notification")).get(0);

        JSONObject originObject = data.getJSONObject("relations").getJSONObject("data").getJSONObject("origin");
        // The origin is always parsed as UserForLists, whichever listed key matched, for example
        // "game" or "user".
        originEntityType = findEntityKey(originObject.keys());
        originEntity = new ResourceFactory<>(UserForLists.class, originObject.getJSONObject(originEntityType)).get(0);

        JSONObject subjectObject = data.getJSONObject("relations").getJSONObject("data").getJSONObject("subject");
        subjectEntityType = findEntityKey(subjectObject.keys());
        // Only "user" and "activity" subjects are built. For any other matched key, such as
        // "charity", subjectEntity keeps its previous value, which is null on a fresh object.
        if (subjectEntityType.equals("user")) {
            subjectEntity = new ResourceFactory<>(UserForLists.class, subjectObject.getJSONObject(subjectEntityType)).get(0);
        } else if (subjectEntityType.equals("activity")) {
            subjectEntity = new ResourceFactory<>(Activity.class, subjectObject.getJSONObject(subjectEntityType)).get(0);
        }
    }

    /**
     * Linear scan of the iterator. It returns null when no key is listed, for example when the
     * object holds only a "meta" key.
     */
    private String findEntityKey(Iterator<?> keys) {
        while (keys.hasNext()) {
            String keyName = (String) keys.next();
            if (entityTypes.contains(keyName)) {
                return keyName;
            }
        }
        return null;
    }
}
