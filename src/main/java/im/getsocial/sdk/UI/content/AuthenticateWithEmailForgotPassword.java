/*
 * A password-reset form: an email field, a hidden error box and a confirm button. Tapping the
 * button trims the address and passes it to requestPassword, which either shows the empty-address
 * error or sends the address as JSON to the users/resetpassword endpoint on a new thread. The
 * observer turns loading off, returns to the previous view on a 2xx or 3xx code, shows the
 * server's message on other codes, and reports no connection when the request fails outright.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.BorderedTextView;
import im.getsocial.sdk.UI.components.RoundedButton;
import im.getsocial.sdk.UI.components.RoundedEditText;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.strings.Localisation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a new password to the given address, then returns to the login.
 */
public class AuthenticateWithEmailForgotPassword extends ContentView {
    private final RoundedEditText email;
    private final BorderedTextView error;

    public AuthenticateWithEmailForgotPassword(Context context) {
        super(context);
        setTitle(Localisation.getStrings().LogInForgotPassword);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));
        params.setMargins(scale(8), scale(16), scale(8), 0);
        // Position 0 rounds only the field's top corners.
        email = new RoundedEditText(context, 0);
        email.setLayoutParams(params);
        email.setPadding(scale(9), 0, scale(12), scale(1));
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        email.setHint(Localisation.getStrings().LogInEmailPlaceholder);
        email.setGravity(Gravity.CENTER_VERTICAL);
        email.setContentDescription("Email Input Field");
        addScrollingView(email);

        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorParams.setMargins(scale(8), 0, scale(8), 0);
        error = new BorderedTextView(context);
        error.setLayoutParams(errorParams);
        error.setPadding(scale(9), scale(9), scale(9), scale(9));
        // Hidden until requestPassword has an error to show.
        error.setVisibility(GONE);
        addScrollingView(error);

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(40));
        buttonParams.setMargins(scale(8), scale(16), scale(8), 0);
        RoundedButton send = new RoundedButton(context, RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
        send.setLayoutParams(buttonParams);
        send.setText(Localisation.getStrings().OkButton);
        send.setContentDescription("Reset Password Button");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPassword(email.getText().toString().trim());
            }
        });
        addScrollingView(send);
    }

    final void requestPassword(String address) {
        // An empty address, after the caller's trim, sets the error and sends nothing.
        if (address.isEmpty()) {
            error.setText(Localisation.getStrings().LogInEmailEmptyErrorMessage);
            error.setVisibility(VISIBLE);
            return;
        }
        // Hides any earlier error before a new attempt.
        error.setVisibility(GONE);
        GetSocialCommunication communication = new GetSocialCommunication("users/resetpassword");
        communication.setOperation(GetSocialCommunication.Operation.CREATE);
        try {
            communication.setRequestBody(new JSONObject().put("email", address).toString());
        } catch (JSONException e) {
            // A JSON error here is rethrown unchecked rather than shown to the user.
            throw new IllegalStateException(e);
        }
        communication.setObserver(new CommunicationObserver(true) {
            @Override
            protected void onComplete(Communication communication) {
                setLoading(false);
                // Integer division makes any code from 200 to 399 count as success, e.g. 204 / 200
                // = 1, while 400 / 200 = 2 shows the error.
                if (((GetSocialCommunication) communication).getApiResponseCode() / 200 == 1) {
                    previous();
                } else {
                    error.setText(((GetSocialCommunication) communication).getErrorMessage());
                    error.setVisibility(VISIBLE);
                }
            }

            @Override
            protected void onFailure(Communication communication) {
                setLoading(false);
                ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
            }
        });
        // Loading turns on before the thread starts, so the observer's setLoading(false) comes
        // after it.
        setLoading(true);
        // The request runs on its own thread, off the UI thread.
        new Thread(communication).start();
    }

    @Override
    protected String getNameForAnalytics() {
        return "forgot_password";
    }
}
