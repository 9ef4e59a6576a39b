/*
 * Builds a login screen with a Facebook button and an email-and-password form, and leaves it once
 * a user signs in. The constructor adds views to the scrolling content in display order: Facebook
 * button, divider, email panel with inline error rows, login button, forgot-password and sign-up
 * links, a weighted spacer and the terms text. Pressing login runs checkInputs, sends an
 * AuthenticateUserWithUsernameOrEmail operation and routes the returned response code to
 * previous() or showAccountError(). updateEmail and updatePassword set each field's icon, text
 * colour and error row; validation, typing and the account error all go through them. A session
 * observer also leaves the screen when a user entity first appears.
 */
package im.getsocial.sdk.UI.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.getsocial.sdk.GetSocial;
import im.getsocial.sdk.Session;
import im.getsocial.sdk.UI.ContentView;
import im.getsocial.sdk.UI.components.BorderedTextView;
import im.getsocial.sdk.UI.components.FacebookButton;
import im.getsocial.sdk.UI.components.Or;
import im.getsocial.sdk.UI.components.RoundedButton;
import im.getsocial.sdk.UI.components.RoundedDrawable;
import im.getsocial.sdk.UI.components.RoundedEditText;
import im.getsocial.sdk.Utilities;
import im.getsocial.sdk.error.ErrorManager;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operations.AuthenticateUserWithUsernameOrEmail;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.CompatibilityManager;
import im.getsocial.sdk.util.Internet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is only built in code with a context and token, so lint's rule about standard
 * inflatable view constructors is silenced.
 */
@SuppressLint("ViewConstructor")
public class Authenticate extends ContentView {

    /**
     * email_icon and password_icon are passed as the left compound drawable by updateEmail and
     * updatePassword, while error_icon or tick_icon go on the right.
     */
    private Drawable email_icon;
	private Drawable password_icon;
	private Drawable error_icon;
	private Drawable tick_icon;
	/**
	 * Result of the latest checkInputs call; it is reset to true at the start of each call and
	 * cleared by any failed check.
	 */
	private boolean isInputValid;
	private SpannableStringBuilder termsSpan;
	/**
	 * These field references are package-visible and are compared by identity in TextWatcher to
	 * tell which input changed.
	 */
	RoundedEditText password;
	BorderedTextView password_error;
	RoundedEditText email;
	BorderedTextView email_error;

	//Has the email and password panel been shown after pressing the login button?
	static boolean isInputBoxVisible = false;

	/**
	 * Every child is created and attached here, so the screen's layout order is the order of the
	 * addScrollingView calls below.
	 */
	public Authenticate(final Context context, String token) {
		super(context);
		setTitle(Localisation.getStrings().LogInTitle);
		error_icon = GetSocial.getInstance().getConfiguration().getDrawable("errorIcon");
		tick_icon = GetSocial.getInstance().getConfiguration().getDrawable("tickIcon");

		LinearLayout.LayoutParams fbBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(40));
        fbBtnParams.setMargins(scale(8),scale(16), scale(8), 0);
		FacebookButton facebookBtn = new FacebookButton(getContext());
		facebookBtn.setLayoutParams(fbBtnParams);
		facebookBtn.setContentDescription("Facebook Login");
		//Follow the progress of the Facebook login
		facebookBtn.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver() {
			@Override
			public void onFacebookLoginStarted() {
				// Loading stays on until the Facebook flow reports back: success leaves the screen
				// through previous(), and failure reports an error and turns loading off.
				setLoading(true);
			}

			@Override
			public void onFacebookLoginSuccess() {
				previous();
			}

			@Override
			public void onFacebookLoginFailure() {
				ErrorManager.error(getContext(), ErrorManager.Error.InternalFacebookPlugin);
				setLoading(false);
			}
		});
		addScrollingView(facebookBtn);

		LinearLayout.LayoutParams orParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(33));
		orParams.setMargins(scale(8), 0, scale(8), 0);
		Or or = new Or(getContext());
		or.setLayoutParams(orParams);
		or.setText(Localisation.getStrings().OrText);
		or.setContentDescription(Localisation.getStrings().OrText);
		addScrollingView(or);

        LinearLayout.LayoutParams emailPanelParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        emailPanelParams.setMargins(scale(8), 0, scale(8), 0);
		// Holds both inputs and their error rows, so showing or hiding this one panel shows or
		// hides the whole form.
		final LinearLayout emailPanel = new LinearLayout(getContext()); //Normally visible
		emailPanel.setLayoutParams(emailPanelParams);
		emailPanel.setOrientation(LinearLayout.VERTICAL);
		CompatibilityManager.viewSetBackground(emailPanel, new RoundedDrawable(Color.TRANSPARENT, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED)); //Transparent rounded background
		addScrollingView(emailPanel);

		LinearLayout.LayoutParams emailBackgroundParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
		emailBackgroundParams.setMargins(0, 0, 0, scale(1));
		email = new RoundedEditText(getContext(), 0);
		email.setLayoutParams(emailBackgroundParams);
		email.setPadding(scale(9),0,scale(12),scale(1));
		// The email variation combined with the text class asks the soft keyboard for an email
		// layout.
		email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		email.setHint(Localisation.getStrings().LogInEmailPlaceholder);
		email.setContentDescription("Email Input Field");
		email.setGravity(Gravity.CENTER_VERTICAL); //Force text to vertically center
		// Each edit resets this field's error state through TextWatcher.afterTextChanged.
		email.addTextChangedListener(new TextWatcher(email));
		//Set the email icon as the background
        CompatibilityManager.viewSetBackground(email, GetSocial.getInstance().getConfiguration().getDrawable("emailIcon"));
		emailPanel.addView(email);

		LinearLayout.LayoutParams emailErrorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
		email_error = new BorderedTextView(getContext());
		email_error.setPadding(scale(9),0,0,scale(9));
		email_error.setLayoutParams(emailErrorParams);
		email_error.setContentDescription("Email Input Error");
		// Hidden until updateEmail receives a non-null message; because it is GONE, it takes no
		// space in the panel.
		email_error.setVisibility(View.GONE);
		emailPanel.addView(email_error);

		LinearLayout.LayoutParams passwordBackgroundParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
		password = new RoundedEditText(getContext(), 1);
		password.setLayoutParams(passwordBackgroundParams);
		password.setPadding(scale(9),0,scale(12),0);
		password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		password.setTypeface(Typeface.DEFAULT); //Allow password masking
		password.setContentDescription("Password Input Field");
		password.setHint(Localisation.getStrings().PasswordTitle);
        password.setCompoundDrawable(password_icon, null, null, null);
		password.setGravity(Gravity.CENTER_VERTICAL); //Force text to vertically center
		// Same watcher type as the email field; the watched view decides which update method runs.
		password.addTextChangedListener(new TextWatcher(password));
        //Set the password icon as the background
        CompatibilityManager.viewSetBackground(password, GetSocial.getInstance().getConfiguration().getDrawable("passwordIcon"));
		emailPanel.addView(password);

		LinearLayout.LayoutParams passwordErrorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
		password_error = new BorderedTextView(getContext());
		password_error.setLayoutParams(passwordErrorParams);
		password_error.setPadding(scale(9),0,0,scale(9));
		password_error.setContentDescription("Password Error");
		password_error.setVisibility(View.GONE);
		emailPanel.addView(password_error);

		LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, scale(42));
        loginBtnParams.setMargins(scale(8), scale(16), scale(8), 0);
		// Pressing this button validates, then sends the request; validation errors are shown
		// inline rather than in a dialog.
		RoundedButton loginBtn = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);
		loginBtn.setLayoutParams(loginBtnParams);
		loginBtn.setText(Localisation.getStrings().LogIn);
		loginBtn.setTextColor(Color.WHITE);
		loginBtn.setTextSize(19);
		loginBtn.setTypeface(Typeface.DEFAULT_BOLD);
		loginBtn.setContentDescription("Login");
		loginBtn.setGravity(Gravity.CENTER);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//Clear any previous errors
				email_error.setVisibility(View.GONE);
				password_error.setVisibility(View.GONE);

				if(emailPanel.getVisibility() == View.GONE) {
				}

				//If the Email and Password fields are visible, make the call to login
				if(emailPanel.getVisibility() == View.VISIBLE) {
					// The request is sent only when the panel is visible and both checks pass;
					// otherwise the press only shows the inline errors set by checkInputs.
					if(checkInputs( email, password )) {
						//Hide the keyboard
						InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before loading starts so it does not cover the
						// loading state or the error rows.
						inputMethodManager.hideSoftInputFromWindow(Authenticate.this.getWindowToken(), 0);

						AuthenticateUserWithUsernameOrEmail authenticateUser = new AuthenticateUserWithUsernameOrEmail();
						// The raw field text is sent as entered, with no trimming, and the same
						// value may be a username or an email.
						authenticateUser.usernameOrEmail = email.getText().toString();
						authenticateUser.password = password.getText().toString();

						authenticateUser.setObserver(new OperationObserver(true) {
							@Override
							protected void onSuccess(OperationBase operation) {
								setLoading(false);
								try {
									// A successful operation can still carry a failing body:
									// responseCode 200 leaves the screen, and any other code, such
									// as 401, marks the credentials as wrong. A JSONException is
									// only logged, with loading already off.
									final JSONObject response = ((AuthenticateUserWithUsernameOrEmail)operation).communication.getResponseBodyAsJSONObject(); 
									if( response.getInt("responseCode") == 200 ) {
										previous();
									} else {
										showAccountError();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}	
							}
							@Override
							protected void onFailure(OperationBase operation) {
								setLoading(false);
								try {
									// On failure, only code 401 produces a visible message; any
									// other readable code just stops loading. If reading or
									// parsing the body throws, the user sees a no-internet error
									// when offline and a generic error otherwise.
									final JSONObject response = ((AuthenticateUserWithUsernameOrEmail)operation).communication.getResponseBodyAsJSONObject();
									int responseCode = response.getInt("responseCode");
									if(responseCode == 401) {
										showAccountError();
									}
								} catch (Exception e) {
									e.printStackTrace();
									if (!Internet.isConnected()) {
										ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
									} else {
										ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
									}
								}
							};
						});
						// Loading is switched on after sending; both observer callbacks switch it
						// off again.
						operationHandler.sendOperation(authenticateUser);
						setLoading(true);
					}

				}

				//And make the Email Panel visible
				emailPanel.setVisibility(View.VISIBLE);
			    // The panel is made visible and the static flag is set on every press, whether or
			    // not validation passed; isInputVisible reports this flag.
			    isInputBoxVisible = true;
			    

			}
		});

		addScrollingView(loginBtn);

		TextView forgotPassword = new TextView(getContext());
		Utilities.setTextStyle(forgotPassword, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
		forgotPassword.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		forgotPassword.setPadding(scale(8), scale(16), scale(8), 0);
		forgotPassword.setIncludeFontPadding(false);
		forgotPassword.setGravity(Gravity.LEFT);
		forgotPassword.setText(Localisation.getStrings().LogInForgotPassword);
		forgotPassword.setContentDescription("Forgot Password");
		forgotPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pushes the forgot-password screen with next(), so going back returns to this
				// login screen.
				next(new AuthenticateWithEmailForgotPassword(getContext()));
			}
		});
		addScrollingView(forgotPassword);

		LinearLayout.LayoutParams signupParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		signupParams.setMargins(0, scale(36), 0, scale(16));
		signupParams.gravity = Gravity.CENTER;
		TextView signup = new TextView(getContext());
		Utilities.setTextStyle(signup, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
		signup.setLayoutParams(signupParams);
		signup.setGravity(Gravity.CENTER);
		signup.setText(Localisation.getStrings().LogInSignUp);
		signup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pushes the registration screen in the same way as the forgot-password link.
				next(new AuthenticateWithEmailRegister(getContext()));
			}
		});
		addScrollingView(signup);

		View spacer = new View(getContext());
		LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(0, 0);
		// With weight 1 and zero size, the spacer takes whatever height is left over, pushing the
		// terms text towards the bottom when the content is short.
		spacerParams.weight = 1f;
		spacer.setLayoutParams(spacerParams);
		addScrollingView(spacer);

		RelativeLayout.LayoutParams termsAndConditionsParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		termsAndConditionsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditions);
		// Bold and the colour span cover the last 19 characters of the localised terms string; for
		// a 60-character string that is indices 41 to 60. The string must be at least 19
		// characters long, since setSpan rejects a negative start.
		termsSpan.setSpan(new StyleSpan(Typeface.BOLD), Localisation.getStrings().TermsAndConditions.length()-19, termsSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		termsSpan.setSpan(new ForegroundColorSpan(0xFF333333), Localisation.getStrings().TermsAndConditions.length()-19, termsSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView termsAndConditions = new TextView(getContext());
		Utilities.setTextStyle(termsAndConditions, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
		termsAndConditions.setLayoutParams(termsAndConditionsParams);
		termsAndConditions.setText(termsSpan);
		termsAndConditions.setContentDescription("Terms & Conditions");
		termsAndConditions.setBackgroundColor(Color.WHITE);
		termsAndConditions.setPadding(scale(8), scale(8), scale(8), scale(8));
		termsAndConditions.setGravity(Gravity.CENTER);
		termsAndConditions.setIncludeFontPadding(false);
		termsAndConditions.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens the terms page in a floating web view titled with the same localised terms
				// string.
				GetSocial.getController().showContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.terms.example/terms-conditions"));
				JSONObject properties = new JSONObject();
				try {
					properties.put("domain", "http://www.terms.example/terms-conditions/");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		addScrollingView(termsAndConditions);

		Session.addEntityChangedObserver(new EntityChangedObserver(true) {
			@Override
			protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity previous, Session.Entity current) {
				// Fires only when a USER entity appears where none existed before. This leaves the
				// screen after any sign-in, including one finished by another path, and it is
				// separate from the previous() calls in the login callbacks.
				if(entityType == Session.Entity.Type.USER && previous == null) {
					Authenticate.this.previous();
				}
			}
		});
	}

	/**
	 * Both fields are checked on every call so that their states show together. The email is only
	 * tested for emptiness and gets a tick when filled. The password fails if it is empty or
	 * shorter than 6 characters: "abc12" fails and "abc123" passes. A passing password is not
	 * updated, so its icon and colour stay as they were.
	 */
	final boolean checkInputs(RoundedEditText email, RoundedEditText password) {
		isInputValid = true;

		if(TextUtils.isEmpty(email.getText())) {
			updateEmail(error_icon, Localisation.getStrings().LogInEmailEmptyErrorMessage);
			isInputValid = false;
		} else {
			updateEmail(tick_icon, null);
		}
		if(TextUtils.isEmpty(password.getText())) {
			updatePassword(error_icon, Localisation.getStrings().LogInPasswordEmptyErrorMessage);
			isInputValid = false;
		} else if(password.getText().length() < 6) {
			updatePassword(error_icon, Localisation.getStrings().SignUpPasswordInvalidErrorMessage);
			isInputValid = false;
		}

		return isInputValid;
	}

	/**
	 * Named like Android's interface, which is why that interface is written fully qualified; one
	 * instance is attached to each input.
	 */
	private class TextWatcher implements android.text.TextWatcher {

		private View watching;

		public TextWatcher(View watching) {
			this.watching = watching;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit clears the icon and message, restores the normal text colour and hides the
			// error row for the field that changed.
			if( watching == email ) {
				updateEmail(null, null);
			} else if( watching == password ) {
				updatePassword(null, null);
			}
		}
	}

	/**
	 * The message decides the state: non-null selects the error text colour and shows the row with
	 * that text, while null selects the normal colour and hides the row. The icon goes in the
	 * right drawable slot.
	 */
	private void updateEmail(Drawable icon, String message) {
		email.setCompoundDrawable(email_icon, null, icon, null);
		email.setTextColor( message != null ? -370087 : -13421773);
		email_error.setText(message);
		email_error.setVisibility( message != null ? View.VISIBLE : View.GONE );
	}

	private void updatePassword(Drawable icon, String message) {
		// Mirrors updateEmail for the password field, using the same two colours and the same
		// visibility rule.
		password.setCompoundDrawable(password_icon, null, icon, null);
		password.setTextColor(message != null ? -370087 : -13421773);
		password_error.setText(message);
		password_error.setVisibility( message != null ? View.VISIBLE : View.GONE );
	}

	/**
	 * A single credentials message appears under the email field; the password field only gets the
	 * error icon, so one message covers both fields.
	 */
	final void showAccountError() {
		updateEmail(error_icon, Localisation.getStrings().LogInInvalidCredentialsErrorMessage);
		updatePassword(error_icon, null);
	}

	/**
	 * Static, so the value is shared by every instance and reflects whether any login press has
	 * opened the form since the class was loaded.
	 */
	public static boolean isInputVisible() {
		return isInputBoxVisible;
	}

}
