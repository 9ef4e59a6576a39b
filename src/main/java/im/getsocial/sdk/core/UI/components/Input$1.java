package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import im.getsocial.sdk.core.GetSocial;

class Input$1 extends EditText {
   final Input this$0;

   Input$1(Input input, Context context) {
      super(context);
      this.this$0 = input;
   }

   /**
    * Back (4) is passed to the SDK's back handling. Enter (66) always posts and is consumed, so it
    * never inserts a newline.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      switch(keyCode) {
      case 4:
         handled = GetSocial.getInstance().handleBackButtonPressed();
         break;
      case 66:
         this.this$0.doPost();
         handled = true;
         break;
      default:
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }
}
