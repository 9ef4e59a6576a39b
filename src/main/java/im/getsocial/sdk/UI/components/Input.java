/*
 * A vertical layout with a hidden top divider, a row holding a growing text field and a post
 * button, and a hidden bottom divider. A TextWatcher enables the button only while the text has
 * non-whitespace characters. Enter in the field and a click on the button both go through doPost,
 * which hides the soft keyboard and hands the text to the OnSubmitListener when the Input is
 * enabled. setEnabled keeps the field, the button and the text check in step, and clearing the
 * text after a post is left to the caller.
 */
package im.getsocial.sdk.UI.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.UI.Configuration;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.util.CompatibilityManager;

/**
 * The text field with a post button under a list of activities or comments. Enter or the button
 * submits the text to the listener; back goes to the SDK's back handling.
 */
public class Input extends LinearLayout {
    private final OnSubmitListener onSubmitListener;
    private final EditText editText;
    private final AssetButton postButton;
    private final View topDivider;
    private final View bottomDivider;

    public interface OnSubmitListener {
        void onSubmit(Input input, String text);
    }

    public Input(Context context, String hint, OnSubmitListener onSubmitListener) {
        super(context);
        this.onSubmitListener = onSubmitListener;
        Configuration configuration = GetSocial.getInstance().getConfiguration();
        Utilities.Scaler scaler = new Utilities.Scaler(context);
        setOrientation(VERTICAL);

        // Both dividers start GONE; the owner shows the ones it needs with showTopDivider and
        // showBottomDivider.
        topDivider = divider(configuration, scaler);
        addView(topDivider);

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);
        // Not aligned by baseline: that moves the post button (at the bottom, with margins) up by its margins.
        container.setBaselineAligned(false);
        addView(container);

        // The back key's result comes from the SDK's back handling. Enter is always consumed and
        // posts, so it never adds a new line even though up to 3 lines are shown.
        editText = new EditText(context) {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return GetSocial.getInstance().handleBackButtonPressed();
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    doPost();
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Width 0 with weight 1 gives the field all the width the button does not use.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        // No right margin, since the button's 8-pixel left margin already makes the gap.
        editParams.setMargins(scaler.scale(8), scaler.scale(8), 0, scaler.scale(8));
        editText.setLayoutParams(editParams);
        GradientDrawable background = new GradientDrawable();
        background.setStroke(scaler.scale(1), configuration.getColor("inputBorder"));
        background.setCornerRadius(scaler.scale(4));
        background.setColor(configuration.getColor("inputBackground"));
        CompatibilityManager.viewSetBackground(editText, background);
        editText.setPadding(scaler.scale(10), scaler.scale(2), scaler.scale(10), scaler.scale(2));
        // A minimum height of 40 matches the button's 40, so the row is even while the field has
        // one line.
        editText.setMinHeight(scaler.scale(40));
        editText.setMaxLines(3);
        Utilities.setTextStyle(editText, configuration.getTextStyle("input"));
        editText.setHint(hint);
        editText.setContentDescription("Post text");
        container.addView(editText);

        postButton = new AssetButton(context, "postButtonNormal", "postButtonPressed");
        LayoutParams buttonParams = new LayoutParams(scaler.scale(60), scaler.scale(40));
        buttonParams.setMargins(scaler.scale(8), scaler.scale(8), scaler.scale(8), scaler.scale(8));
        // Bottom gravity keeps the button beside the last line when the field grows to 3 lines.
        buttonParams.gravity = Gravity.BOTTOM;
        postButton.setLayoutParams(buttonParams);
        postButton.setContentDescription("Send button");
        // Starts disabled because the field starts empty; the watcher below changes this.
        postButton.setEnabled(false);
        postButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPost();
            }
        });
        container.addView(postButton);

        bottomDivider = divider(configuration, scaler);
        addView(bottomDivider);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so typing or deleting whitespace keeps the button in line
                // with isPostEnabled.
                postButton.setEnabled(isPostEnabled());
            }
        });
    }

    private View divider(Configuration configuration, Utilities.Scaler scaler) {
        View divider = new View(getContext());
        // At least 1 pixel high, even if the scaled "divider" dimension comes out as 0.
        divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, configuration.getDimension("divider", scaler))));
        divider.setBackgroundColor(configuration.getColor("divider"));
        divider.setVisibility(GONE);
        return divider;
    }

    /**
     * With blank text nothing happens. Otherwise the keyboard is hidden even when the Input is
     * disabled, but the listener runs only when enabled. It gets the untrimmed text, and the field
     * is not cleared here.
     */
    void doPost() {
        if (isPostEnabled()) {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
            if (isEnabled()) {
                onSubmitListener.onSubmit(this, getText());
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        // The button needs both an enabled Input and postable text, so enabling an empty Input
        // still leaves it disabled.
        postButton.setEnabled(enabled && isPostEnabled());
    }

    public void showTopDivider() {
        topDivider.setVisibility(VISIBLE);
    }

    public void showBottomDivider() {
        bottomDivider.setVisibility(VISIBLE);
    }

    public void clear() {
        editText.setText("");
    }

    public String getText() {
        return editText.getText().toString();
    }

    public boolean isPostEnabled() {
        // Whitespace counts as empty: "  " disables posting and " hi " allows it.
        return !TextUtils.isEmpty(getText().trim());
    }
}
