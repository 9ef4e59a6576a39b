package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.core.callback.OperationVoidCallback;

class Chat$21 implements OperationVoidCallback {
   final Chat chat;

   Chat$21(Chat chat) {
      this.chat = chat;
   }

   /**
    * On success, the tooltip is hidden only if it is currently visible, and the typed text is
    * cleared.
    */
   public void onSuccess() {
      if(this.chat.tooltipView.getVisibility() == 0) {
         this.chat.hideToolTip();
      }

      this.chat.input.clear();
   }

   /**
    * Input is cleared on failure as well, so a message that failed to send is not kept for a
    * retry.
    */
   public void onFailure(Exception e) {
      this.chat.input.clear();
   }
}
