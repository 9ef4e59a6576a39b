package im.getsocial.sdk.chat.UI.content;

import rx.functions.Action1;
import im.getsocial.sdk.chat.PublicChatRoom;
import im.getsocial.sdk.core.communication.wamp.GSWAMPClient;

class Chat$7 implements Action1<GSWAMPClient.ConnectionState> {
   final Chat this$0;

   Chat$7(Chat chat) {
      this.this$0 = chat;
   }

   /**
    * Runs on every connection state change. Only a CONNECTED state with a public current room
    * triggers a new subscription, but the view is refreshed for every state.
    */
   public void call(GSWAMPClient.ConnectionState state) {
      if(state == GSWAMPClient.ConnectionState.CONNECTED && this.this$0.chatRoom != null && this.this$0.chatRoom instanceof PublicChatRoom) {
         this.this$0.subscribeForRoom((PublicChatRoom)this.this$0.chatRoom, null);
      }

      this.this$0.updateView();
   }
}
