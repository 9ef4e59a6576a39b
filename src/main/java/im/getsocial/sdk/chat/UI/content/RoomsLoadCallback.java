/*
 * Completes a getPrivateRooms request for ChatList. loadingRooms is cleared on success and failure
 * alike, so a later CONNECTED event can load again; on success the rooms go to refreshData.
 */
package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.core.callback.OperationCallback;

import java.util.List;

class RoomsLoadCallback implements OperationCallback<List<PrivateChatRoom>> {

    final ChatList chatList;

    RoomsLoadCallback(ChatList chatList) {
        this.chatList = chatList;
    }

    @Override
    public void onSuccess(List<PrivateChatRoom> data) {
        chatList.loadingRooms = false;
        chatList.refreshData(data);
    }

    @Override
    public void onFailure(Exception e) {
        // The list is left unchanged, so the rooms shown before stay shown.
        chatList.loadingRooms = false;
    }
}
