/*
 * Handles the result of a presence request made by ChatList. It converts a JSON object mapping
 * user guids to integer codes into a guid-to-PresenceType map through PresenceType.fromInt. The
 * map replaces the adapter's presences and updateView redraws the list, while a null result or a
 * failure is only logged.
 */
package im.getsocial.sdk.chat.UI.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.core.resources.PresenceType;
import im.getsocial.sdk.core.util.Log;

import java.util.HashMap;
import java.util.Map;

class PresenceObserver extends ChatGeneralObserver {

    final ChatList chatList;

    PresenceObserver(ChatList chatList, boolean works_on_success) {
        super(works_on_success);
        this.chatList = chatList;
    }

    @Override
    protected void onSuccess(Object... objects) {
        JsonObject presenceMap = (JsonObject) objects[0];

        if (presenceMap != null) {
            Map<String, PresenceType> presenceMapFromEntity = new HashMap<String, PresenceType>();
            for (Map.Entry<String, JsonElement> entry : presenceMap.entrySet()) {
                // Each value must be numeric; an entry "abc": 1 becomes abc mapped to
                // PresenceType.fromInt(1).
                int response = entry.getValue().getAsInt();
                presenceMapFromEntity.put(entry.getKey(), PresenceType.fromInt(response));
            }
            chatList.chatAdapter.setPresences(presenceMapFromEntity);
            chatList.updateView();
        } else {
            Log.e(ChatList.TAG, "Could not fetch presence");
        }
    }

    @Override
    protected void onFailure(String error) {
        Log.e(ChatList.TAG, error);
    }
}
