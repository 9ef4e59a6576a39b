package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.core.callback.OperationVoidCallback;

class Chat$8 implements OperationVoidCallback {
   final Chat chat;

   Chat$8(Chat chat) {
      this.chat = chat;
   }

   /**
    * The result is ignored; both outcomes do nothing.
    */
   public void onSuccess() {
   }

   public void onFailure(Exception e) {
   }
}
