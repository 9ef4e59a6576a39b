package im.getsocial.sdk.chat.UI.content;

import im.getsocial.sdk.chat.ChatMessage;
import im.getsocial.sdk.core.UI.components.OverscrollingListView;
import im.getsocial.sdk.core.callback.OperationCallback;

import java.util.List;

class Chat$OverscrollView$1 implements OperationCallback<List<ChatMessage>> {
   final OverscrollingListView.OnOverscrollActionDoneListener val$listener;
   final Chat.OverscrollView this$1;

   Chat$OverscrollView$1(Chat.OverscrollView view, OverscrollingListView.OnOverscrollActionDoneListener listener) {
      this.this$1 = view;
      this.val$listener = listener;
   }

   /**
    * Older messages are put in front of the ones already shown, which changes the list passed in.
    * Selecting 2 + count keeps the previously first message in place: if 20 older messages arrive,
    * row 22 is selected.
    */
   public void onSuccess(List<ChatMessage> messages) {
      int count = messages.size();
      messages.addAll(this.this$1.this$0.chatRoomAdapter.getMessages());
      this.this$1.this$0.chatRoomAdapter.setMessages(messages);
      this.this$1.this$0.chatRoomAdapter.notifyDataSetChanged();
      this.this$1.progressBar.setVisibility(8);
      this.this$1.this$0.overscrollingListView.setSelectionFromTop(2 + count, this.this$1.point + this.this$1.this$0.scale(16.0F));
      this.this$1.this$0.overscrollingListView.post(new Chat$OverscrollView$1$1(this));
   }

   /**
    * On failure the spinner is hidden and the shown messages stay as they are.
    */
   public void onFailure(Exception e) {
      this.this$1.progressBar.setVisibility(8);
   }
}
