/*
 * Listener that ChatList registers with GetSocialChat: each private-room message hands its room to
 * ChatList.updateRoom, and public-room messages are ignored.
 */
package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.PublicChatRoom;

class PrivateRoomUpdater implements GetSocialChat.RoomMessageListener {

    final ChatList chatList;

    PrivateRoomUpdater(ChatList chatList) {
        this.chatList = chatList;
    }

    @Override
    public void onPublicRoomMessage(PublicChatRoom chatRoom, ChatMessage chatMessage) {
        // do nothing
    }

    @Override
    public void onPrivateRoomMessage(PrivateChatRoom chatRoom, ChatMessage chatMessage) {
        // The message itself is not passed on; only the room replaces its entry in the list.
        chatList.updateRoom(chatRoom);
    }
}
