package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.GetSocialChat;
import im.getsocial.sdk.chat.PrivateChatRoom;
import im.getsocial.sdk.chat.PublicChatRoom;

class Chat$5 implements GetSocialChat.RoomMessageListener {
   final ChatRoom val$chatRoomToListen;
   final Chat this$0;

   Chat$5(Chat chat, ChatRoom room) {
      this.this$0 = chat;
      this.val$chatRoomToListen = room;
   }

   /**
    * The listener receives messages from every room. Only messages whose room id matches the room
    * given at construction are processed.
    */
   public void onPublicRoomMessage(PublicChatRoom room, ChatMessage message) {
      if(room.getRoomId().equals(this.val$chatRoomToListen.getRoomId())) {
         this.this$0.processChatMessage(message);
      }

   }

   /**
    * Private rooms use the same room id filter as public rooms.
    */
   public void onPrivateRoomMessage(PrivateChatRoom room, ChatMessage message) {
      if(room.getRoomId().equals(this.val$chatRoomToListen.getRoomId())) {
         this.this$0.processChatMessage(message);
      }

   }
}
