package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.ChatRoom;
import im.getsocial.sdk.chat.observers.ChatGeneralObserver;
import im.getsocial.sdk.core.util.Log;

class Chat$22 extends ChatGeneralObserver {
   final ChatRoom val$room;
   final Chat this$0;

   Chat$22(Chat chat, boolean flag, ChatRoom room) {
      super(flag);
      this.this$0 = chat;
      this.val$room = room;
   }

   /**
    * The room id is kept from construction, so the log names the room this request was made for.
    */
   protected void onSuccess(Object... results) {
      Log.v(new StringBuilder().append("Room marked as read - ").append(this.val$room.getRoomId()).toString());
   }

   /**
    * A failed mark-as-read is only logged. Nothing is retried and the view is not changed.
    */
   protected void onFailure(String message) {
      Log.e(message);
   }
}
