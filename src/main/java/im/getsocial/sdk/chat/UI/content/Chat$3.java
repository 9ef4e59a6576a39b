package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.PublicChatRoom;
import im.getsocial.sdk.core.callback.OperationCallback;
import im.getsocial.sdk.core.util.Log;

final class Chat$3 implements OperationCallback<PublicChatRoom> {
   final Chat val$chat;

   Chat$3(Chat chat) {
      this.val$chat = chat;
   }

   /**
    * The room is passed on to the chat only when it was created or fetched successfully.
    */
   public final void onSuccess(PublicChatRoom room) {
      this.val$chat.handleChatRoom(room);
   }

   /**
    * The exception is not logged. Only a fixed debug message records the failure.
    */
   public final void onFailure(Exception e) {
      Log.d("Could not create or get a room with that name");
   }
}
