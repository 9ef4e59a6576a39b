/*
 * A single-line composer view with a bordered text field and a Send button stacked between two
 * dividers, which start hidden and are styled from the GetSocial configuration. Text reaches the
 * listener's onSubmit through doPost, from either the Send button or the Enter key, but only if it
 * is non-empty, within any set limit and while the view is enabled. Each edit also goes through
 * postTextChange, which calls onTextChanged at most about once every two seconds. Afterwards the
 * Send button's enabled state follows isPostEnabled.
 */
package im.getsocial.sdk.core.UI.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.UI.TextStyle;
import im.getsocial.sdk.UI.components.AssetButton;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

import java.util.Date;

@SuppressLint({"ViewConstructor"})
public class Input extends LinearLayout {
   private static final long STATUS_DELAY = 2000L;
   // Package-visible; it is enabled after every edit from isPostEnabled, so whitespace-only text
   // leaves it disabled.
   AssetButton postButton;
   private LinearLayout container;
   private OnSubmitListener onSubmitListener;
   private EditText editText;
   private View topDivider;
   private View bottomDivider;
   // Separate from the View's own enabled state; doPost reads it to decide whether to submit.
   private boolean enabled = true;
   private boolean keepKeyBoardOpen = false;
   // Maximum character count; null means no limit is enforced.
   private Integer limit = null;
   // Time of the last onTextChanged call, in epoch milliseconds; starting at 0 lets the first
   // non-empty edit fire at once.
   private long lastStatusTimeStamp;

   public Input(Context context, String hint, OnSubmitListener onSubmitListener) {
      super(context);
      this.onSubmitListener = onSubmitListener;
      Configuration configuration = GetSocial.getConfiguration();
      // Children are added in a fixed order, top divider, input row, bottom divider, and
      // addInputAction relies on it.
      this.setOrientation(1);
      android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(-1, configuration.getDimension("divider.height"));
      this.topDivider = new View(this.getContext());
      this.topDivider.setLayoutParams(params);
      this.topDivider.setBackgroundColor(configuration.getColor("divider.bg-color"));
      this.topDivider.setVisibility(8);
      this.addView(this.topDivider);
      this.container = new LinearLayout(this.getContext());
      this.container.setGravity(17);
      this.addView(this.container);
      // Zero width with weight 1 lets the field take all row width left after the fixed-width
      // button.
      params = new android.widget.LinearLayout.LayoutParams(0, -2);
      params.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(8.0F), GetSocial.getConfiguration().scaleHardcodedValue(8.0F), 0, GetSocial.getConfiguration().scaleHardcodedValue(8.0F));
      params.weight = 1.0F;
      GradientDrawable drawable = new GradientDrawable();
      drawable.setStroke(configuration.getDimension("input-field.border-size"), configuration.getColor("input-field.border-color"));
      drawable.setCornerRadius(configuration.getDimension("input-field.radius"));
      drawable.setColor(configuration.getColor("input-field.bg-color"));
      TextStyle textStyle = configuration.getTextStyle("input-field.text-style");
      // Back is handed to the SDK's back handling, and Enter submits instead of inserting a
      // newline, so the field never receives a line break from that key.
      this.editText = new EditText(this.getContext()) {
         public boolean onKeyDown(int keyCode, KeyEvent event) {
            boolean handled;
            switch(keyCode) {
            case 4:
               handled = GetSocial.getInstance().handleBackButtonPressed();
               break;
            case 66:
               Input.this.doPost();
               handled = true;
               break;
            default:
               handled = super.onKeyDown(keyCode, event);
            }

            return handled;
         }
      };
      // With suggestions turned off in configuration, a fixed input type replaces the default one.
      if(!GetSocial.getConfiguration().getInputTextSuggestionsEnabled()) {
         this.editText.setInputType(655361);
      }

      this.editText.setLayoutParams(params);
      CompatibilityManager.viewSetBackground(this.editText, drawable);
      this.editText.setPadding(GetSocial.getConfiguration().scaleHardcodedValue(10.0F), configuration.getDimension("input-field.border-size"), this.editText.getPaddingRight(), GetSocial.getConfiguration().scaleHardcodedValue(2.0F));
      this.editText.setMinHeight(GetSocial.getConfiguration().scaleHardcodedValue(40.0F));
      this.editText.setMaxLines(3);
      this.editText.setImeOptions(4);
      Utilities.setTextStyle(this.editText, textStyle);
      this.editText.setHintTextColor(configuration.getColor("input-field.hint-color"));
      this.editText.setHint(hint);
      this.editText.setContentDescription("Post text");
      this.container.addView(this.editText);
      android.widget.LinearLayout.LayoutParams buttonParams = new android.widget.LinearLayout.LayoutParams(GetSocial.getConfiguration().scaleHardcodedValue(60.0F), GetSocial.getConfiguration().scaleHardcodedValue(40.0F));
      buttonParams.setMargins(GetSocial.getConfiguration().scaleHardcodedValue(8.0F), GetSocial.getConfiguration().scaleHardcodedValue(8.0F), GetSocial.getConfiguration().scaleHardcodedValue(8.0F), GetSocial.getConfiguration().scaleHardcodedValue(8.0F));
      // Bottom gravity keeps the button aligned with the last line as the field grows to its
      // three-line maximum.
      buttonParams.gravity = 80;
      this.postButton = new AssetButton(this.getContext(), configuration, "post-button.bg-image-normal", "post-button.bg-image-pressed");
      this.postButton.setContentDescription("Send button");
      this.postButton.setText("Send");
      this.postButton.setLayoutParams(buttonParams);
      // Disabled until the first edit, matching the empty field.
      this.postButton.setEnabled(false);
      this.postButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            Input.this.doPost();
         }
      });
      this.container.addView(this.postButton);
      android.widget.LinearLayout.LayoutParams bottomParams = new android.widget.LinearLayout.LayoutParams(-1, configuration.getDimension("divider.height"));
      this.bottomDivider = new View(this.getContext());
      this.bottomDivider.setLayoutParams(bottomParams);
      this.bottomDivider.setBackgroundColor(configuration.getColor("divider.bg-color"));
      this.bottomDivider.setVisibility(8);
      this.addView(this.bottomDivider);
      this.editText.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Runs before afterTextChanged, so the button state set in postTextChange is then
            // overwritten by the one from isPostEnabled.
            Input.this.postTextChange(text.toString());
         }

         public void afterTextChanged(Editable text) {
            Input.this.postButton.setEnabled(Input.this.isPostEnabled());
         }
      });
   }

   // Called from both the Send button and the Enter key. The keyboard is hidden before the limit
   // check, so an over-limit post still closes it unless keepKeyBoardOpen is set. With a limit of
   // 140, text of 141 characters shows the toast and is not submitted, while 140 passes.
   final void doPost() {
      if(!this.editText.getText().toString().isEmpty()) {
         if(!this.keepKeyBoardOpen) {
            ((InputMethodManager)this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.getWindowToken(), 0);
         }

         // An over-limit check comes before the enabled check, so a disabled input still warns
         // about length.
         if(this.limit != null && this.editText.getText().toString().length() > this.limit.intValue()) {
            Toast.makeText(this.getContext(), "Please do not exceed " + this.limit + " characters.", 1).show();
         } else if(this.enabled) {
            this.onSubmitListener.onSubmit(this, this.editText.getText().toString());
         }
      }

   }

   // Throttles change notices. With the last notice at 10000 ms, an edit at 11500 is skipped and
   // one at 12001 fires and moves the stamp to 12001. Math.abs also lets a clock set backwards by
   // more than two seconds fire a notice.
   final void postTextChange(String text) {
      // Clearing the text never notifies the listener, and the throttle stamp keeps its value.
      if(TextUtils.isEmpty(text)) {
         this.postButton.setEnabled(false);
      } else {
         Date now = new Date();
         if(Math.abs(this.lastStatusTimeStamp - now.getTime()) > 2000L) {
            this.lastStatusTimeStamp = now.getTime();
            this.onSubmitListener.onTextChanged();
         }
      }

   }

   // The edit text, this layout and the enabled flag read by doPost all change.
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.enabled = enabled;
      this.editText.setEnabled(enabled);
   }

   public void setLimit(Integer limit) {
      this.limit = limit;
   }

   public void setKeepKeyBoardOpen(boolean keepKeyBoardOpen) {
      this.keepKeyBoardOpen = keepKeyBoardOpen;
   }

   // Styles only the inner row holding the field and button, not the dividers.
   public void setBackgroundConfiguration(Configuration configuration, String key) {
      CompatibilityManager.viewSetBackground(this.container, configuration.getDrawable(key));
   }

   public void showTopDivider() {
      this.topDivider.setVisibility(0);
   }

   public void showBottomDivider() {
      this.bottomDivider.setVisibility(0);
   }

   // Index childCount-2 places the view just before the input row. With three children it goes in
   // at index 1 under the top divider. A second action goes in at index 2, so actions stack above
   // the row in the order they were added.
   public void addInputAction(View view) {
      this.addView(view, this.getChildCount() - 2);
   }

   // Goes through the text watcher, so the Send button is disabled and no change notice is sent.
   public void clear() {
      this.editText.setText("");
   }

   public String getText() {
      return this.editText.getText().toString();
   }

   // Trims first, so text made only of spaces counts as empty here, though doPost tests the
   // untrimmed text.
   public boolean isPostEnabled() {
      return !TextUtils.isEmpty(this.editText.getText().toString().trim());
   }

   // onSubmit receives this Input, so the listener can clear it or disable it while the post is
   // sent.
   public interface OnSubmitListener {
      void onSubmit(Input input, String text);

      void onTextChanged();
   }
}
