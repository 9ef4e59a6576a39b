/*
 * Builds a sign-up screen with four parts: a Facebook sign-in button, a rounded block of four text
 * inputs that each have a hidden error box under them, a sign-up button, and a tappable terms
 * text. Tapping sign-up hides any old errors and checks every field locally through checkInputs.
 * Only when all fields pass does it copy the text into an AuthenticateUserWithRegistration
 * operation and send it through operationHandler. The four update methods are the only code that
 * sets a field's trailing icon, text colour and error box, and checkInputs, the server-response
 * handler and the TextWatcher all go through them. The screen calls previous() after a successful
 * Facebook login, after a registration response with code 200, or when the session gains a user
 * where there was none.
 */
package im.getsocial.sdk.UI.content;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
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
import im.getsocial.sdk.operations.AuthenticateUserWithRegistration;
import im.getsocial.sdk.strings.Localisation;
import im.getsocial.sdk.util.CompatibilityManager;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateWithEmailRegister extends ContentView
{
	/**
	 * Leading icons. The update methods always pass these in the first drawable slot, so they stay
	 * in place whatever trailing mark is shown.
	 */
	private Drawable user_icon;
	private Drawable email_icon;
	private Drawable password_icon;
	/**
	 * Loaded from configuration in the constructor. It is the trailing mark for a field that
	 * failed a local check or was rejected by the server.
	 */
	Drawable error_icon;
	/**
	 * Trailing mark that checkInputs sets on a field that passed.
	 */
	private Drawable tick_icon;
	
	/**
	 * Package-private, not private, so the anonymous listeners and the TextWatcher can reach them.
	 * The TextWatcher also identifies its field by comparing references against these four.
	 */
	RoundedEditText username;
	RoundedEditText email;
	RoundedEditText password;
	RoundedEditText passwordRepeated;

	/**
	 * Error boxes. Each one sits directly under its input, starts as GONE, and is shown only while
	 * its update method holds a non-null message.
	 */
	BorderedTextView username_error;
	BorderedTextView email_error;
	BorderedTextView password_error;
	BorderedTextView password_repeated_error;
	
	byte[] bytes;
	
	SpannableStringBuilder termsSpan;

	public AuthenticateWithEmailRegister(Context context)
	{
		super(context);

		setTitle(Localisation.getStrings().SignUpTitle);
		
		// Both icons are looked up by key on every construction of the screen, before any field is
		// built.
		error_icon = GetSocial.getInstance().getConfiguration().getDrawable("errorIcon");
		tick_icon  = GetSocial.getInstance().getConfiguration().getDrawable("tickIcon");
		
		// main content
		{
			// facebook
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(40));

				params.setMargins(scale(8), scale(16), scale(8), 0);

				FacebookButton facebookButton = new FacebookButton(getContext());

				facebookButton.setLayoutParams(params);
				// Loading is turned on when the Facebook login starts and turned off only on
				// failure. On success the screen leaves through previous() instead.
				facebookButton.setFacebookButtonObserver(new FacebookButton.FacebookButtonObserver()
				{
					@Override
					public void onFacebookLoginStarted()
					{
						setLoading(true);
					}

					@Override
					public void onFacebookLoginSuccess()
					{
						previous();
					}

					@Override
					public void onFacebookLoginFailure()
					{
						ErrorManager.error(AuthenticateWithEmailRegister.this.getContext(), ErrorManager.Error.InternalFacebookPlugin);
						setLoading(false);
					}
				});
				addScrollingView(facebookButton);
			}

			// or
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(33));

				params.setMargins(scale(8), 0, scale(8), 0);

				Or or = new Or(getContext());

				or.setLayoutParams(params);
				or.setText(Localisation.getStrings().OrText);
				addScrollingView(or);
			}

			// container for fields & errors
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				params.setMargins(scale(8), 0, scale(8), 0);

				LinearLayout container = new LinearLayout(getContext());

				container.setLayoutParams(params);
				container.setOrientation(LinearLayout.VERTICAL);
				// Rounded background behind the whole field block, so the inputs and error boxes
				// read as one grouped panel.
				CompatibilityManager.viewSetBackground(container, new RoundedDrawable(0, scale(3), RoundedDrawable.ROUND_TYPE.ROUNDED));
				addScrollingView(container);

				// username input
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, 0, 0, scale(1));

					username = new RoundedEditText(getContext(), 0);
					username.setLayoutParams(innerParams);
					// Caps the username at 16 characters. LengthFilter also trims longer pasted
					// text to the first 16.
					username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
					username.setPadding(scale(9), 0, scale(12), 0);
					username.setInputType(InputType.TYPE_CLASS_TEXT);
					username.setHint(Localisation.getStrings().SignUpUsernamePlaceholder);
					username.setContentDescription("Username Input Field");
					username.setGravity(Gravity.CENTER_VERTICAL);
					// Each input gets its own watcher bound to it. Any edit then clears that
					// field's mark and error, as shown in afterTextChanged.
					username.addTextChangedListener(new TextWatcher(username));
					CompatibilityManager.viewSetBackground(username, GetSocial.getInstance().getConfiguration().getDrawable("userIcon"));
					container.addView(username);
				}

				// username_error
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					// The -1 top margin cancels the input's 1-unit bottom margin, so the error box
					// sits flush against the field above it.
					innerParams.setMargins(0, -scale(1), 0, 0);

					username_error = new BorderedTextView(getContext());
					username_error.setLayoutParams(innerParams);
					username_error.setPadding(scale(9), 0, scale(12), scale(9));
					username_error.setContentDescription("Username Error");
					// This text is a placeholder only. updateUsername overwrites it before the box
					// is ever made visible.
					username_error.setText(Localisation.getStrings().SignUpUsernameInUseErrorMessage);
					username_error.setVisibility(View.GONE);
					container.addView(username_error);
				}

				// email input
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, 0, 0, scale(1));

					email = new RoundedEditText(getContext(), 2);
					email.setLayoutParams(innerParams);
					email.setPadding(scale(9), 0, scale(12), 0);
					email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					email.setContentDescription("Email Input Field");
					email.setHint(Localisation.getStrings().EmailTitle);
					email.setGravity(Gravity.CENTER_VERTICAL);
					email.addTextChangedListener(new TextWatcher(email));
					CompatibilityManager.viewSetBackground(email, GetSocial.getInstance().getConfiguration().getDrawable("emailIcon"));
					container.addView(email);
				}

				// email_error
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, -scale(1), 0, 0);

					email_error = new BorderedTextView(getContext());
					email_error.setLayoutParams(innerParams);
					email_error.setContentDescription("Email Error");
					email_error.setPadding(scale(9), 0, scale(12), scale(9));
					email_error.setText(Localisation.getStrings().SignUpEmailInUseErrorMessage);
					email_error.setVisibility(View.GONE);
					container.addView(email_error);
				}

				// password input
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, 0, 0, scale(1));

					password = new RoundedEditText(getContext(), 2);
					password.setLayoutParams(innerParams);
					password.setPadding(scale(9), 0, scale(12), 0);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// A password input type would otherwise switch the field to a monospace font.
					// Resetting it to DEFAULT after setInputType keeps the hint and dots in the
					// normal font.
					password.setTypeface(Typeface.DEFAULT);
					password.setContentDescription("Password Input Field");
					password.setHint(Localisation.getStrings().PasswordTitle);
					password.setGravity(Gravity.CENTER_VERTICAL);
					// With START, a long masked value is cut at the front, so the most recently
					// typed characters stay visible.
					password.setEllipsize(TextUtils.TruncateAt.START);
					password.addTextChangedListener(new TextWatcher(password));
					CompatibilityManager.viewSetBackground(password, GetSocial.getInstance().getConfiguration().getDrawable("passwordIcon"));
					container.addView(password);
				}

				// password_error
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, -scale(1), 0, 0);

					password_error = new BorderedTextView(getContext());
					password_error.setContentDescription("Password Error");
					password_error.setLayoutParams(innerParams);
					password_error.setPadding(scale(9), 0, scale(12), scale(9));
					password_error.setVisibility(View.GONE);
					container.addView(password_error);
				}

				// repeat password input
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					// This is the last field in the block, so it has no 1-unit bottom margin like
					// the three inputs above it.
					passwordRepeated = new RoundedEditText(getContext(), 1);
					passwordRepeated.setLayoutParams(innerParams);
					passwordRepeated.setPadding(scale(9), 0, scale(12), 0);
					passwordRepeated.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordRepeated.setTypeface(Typeface.DEFAULT);
					passwordRepeated.setContentDescription("Password Confirmation Field");
					passwordRepeated.setHint(Localisation.getStrings().SignUpPassword2Placeholder);
					passwordRepeated.setGravity(Gravity.CENTER_VERTICAL);
					passwordRepeated.setEllipsize(TextUtils.TruncateAt.START);
					passwordRepeated.setCompoundDrawable(password_icon, null, null, null);
					passwordRepeated.addTextChangedListener(new TextWatcher(passwordRepeated));
					container.addView(passwordRepeated);
				}
				
				// password_repeated_error
				{
					LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

					innerParams.setMargins(0, -scale(1), 0, 0);

					password_repeated_error = new BorderedTextView(getContext());
					password_repeated_error.setLayoutParams(innerParams);
					password_repeated_error.setContentDescription("Repeated Password Error");
					password_repeated_error.setPadding(scale(9), 0, scale(12), scale(9));
					password_repeated_error.setVisibility(View.GONE);
					container.addView(password_repeated_error);
				}
			}

			// signup button
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scale(42));

				params.setMargins(scale(8), scale(16), scale(8), 0);

				RoundedButton loginButton = new RoundedButton(getContext(), RoundedButton.BUTTON_STYLE.BUTTON_CALL_TO_ACTION);

				loginButton.setLayoutParams(params);
				loginButton.setText(Localisation.getStrings().SignUpTitle);
				loginButton.setTextSize(16);
				loginButton.setTypeface(Typeface.DEFAULT_BOLD);
				loginButton.setTextColor(Color.WHITE);
				loginButton.setContentDescription("Sign Up");
				loginButton.setGravity(Gravity.CENTER);
				loginButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Hides the keyboard first so any error boxes that checkInputs reveals are
						// not covered by it.
						InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(getWindowToken(), 0);

						// Clears every error box before validation. Without this, a message from
						// an earlier attempt would stay on screen for a field that now passes.
						username_error.setVisibility(View.GONE);
						email_error.setVisibility(View.GONE);
						password_error.setVisibility(View.GONE);
						password_repeated_error.setVisibility(View.GONE);
						
						final AuthenticateUserWithRegistration authenticateUserWithRegistration = new AuthenticateUserWithRegistration();

						// The observer is attached before validation. It is harmless if the inputs
						// fail, because the operation is then never sent.
						authenticateUserWithRegistration.setObserver(new OperationObserver(true)
						{
							@Override
							protected void onSuccess(OperationBase operation)
							{
								setLoading(false);
								
								try
								{
									// A call that reaches onSuccess can still be a rejection. The
									// body's responseCode decides whether registration worked, and
									// only 200 leaves the screen.
									JSONObject response = ((AuthenticateUserWithRegistration) operation).communication.getResponseBodyAsJSONObject();
									
									if (response.getInt("responseCode") == 200)
									{
										previous();
									}
									else
									{
										JSONObject data = response.getJSONObject("data");
										
										// The server's errorCode decides which field is marked.
										// 2001 marks the username with the in-use message. 12001
										// marks it with a fixed "Invalid username" text. Any other
										// code puts the error icon on the username without a
										// message and flags the email as in use.
										switch(data.getInt("errorCode"))
										{
											case 2001:
												updateUsername(error_icon, Localisation.getStrings().SignUpUsernameInUseErrorMessage);
												break;
											case 12001:
												updateUsername(error_icon, "Invalid username");
												break;
											default:
												updateUsername(error_icon, null);
												updateEmail(error_icon, Localisation.getStrings().SignUpEmailInUseErrorMessage);
												break;
										}
									}
								}
								catch (JSONException e)
								{
									// Loading was already turned off above, so a response that
									// cannot be parsed only logs and leaves the form editable.
									Log.e("AuthenticateWithEmailRegister", e, "Could not parse response", new Object[0]);
								}
							}
							
							@Override
							protected void onFailure(OperationBase operation)
							{
								setLoading(false);
								
								// Chooses the error shown for a failed call: no connection if
								// Internet.isConnected reports offline, otherwise a generic error.
								if(!Internet.isConnected())
									ErrorManager.error(getContext(), ErrorManager.Error.NoInternetConnection);
								else
									ErrorManager.error(getContext(), ErrorManager.Error.GenericErrorOccurred);
							}
						});

						// All four fields are checked in one pass so every problem is shown
						// together. Nothing is sent unless all of them pass.
						if(checkInputs(username, email, password, passwordRepeated))
						{
							authenticateUserWithRegistration.username = username.getText().toString();
							authenticateUserWithRegistration.email    = email.getText().toString();
							authenticateUserWithRegistration.password = password.getText().toString();
							authenticateUserWithRegistration.passwordRepeated = passwordRepeated.getText().toString();

							// Loading is turned on only once the request is really sent. onSuccess
							// and onFailure both turn it off again.
							setLoading(true);

							operationHandler.sendOperation(authenticateUserWithRegistration);
						}
					}
				});
				addScrollingView(loginButton);
			}
			
			LinearLayout.LayoutParams spacesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, scale(16));

			View spaces = new View(getContext());
			// Weight 1 lets this spacer take spare height in its LinearLayout parent. That pushes
			// the terms text toward the bottom when the form is short.
			spacesParams.weight = 1;
			spaces.setLayoutParams(spacesParams);
			addScrollingView(spaces);
			
			// Terms and conditions
			{
				termsSpan = new SpannableStringBuilder(Localisation.getStrings().TermsAndConditionsText);
				
				// highlight the trailing 19 characters of the text
				termsSpan.setSpan(new StyleSpan(Typeface.BOLD),   Localisation.getStrings().TermsAndConditionsText.length() - 19, termsSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				// Both spans start 19 characters before the end of the localised text. For
				// example, with a 60-character text, characters 41 to 60 become bold and coloured.
				// The text must be at least 19 characters long, otherwise the start index is
				// negative and setSpan throws.
				termsSpan.setSpan(new ForegroundColorSpan(0xff333333), Localisation.getStrings().TermsAndConditionsText.length() - 19, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				TextView link;
				{
					link = new TextView(getContext());
					
					Utilities.setTextStyle(link, GetSocial.getInstance().getConfiguration().getTextStyle("link"));
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, scale(16), 0, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					link.setLayoutParams(params);
					link.setText(termsSpan);
					link.setBackgroundColor(Color.WHITE);
					link.setContentDescription(Localisation.getStrings().TermsAndConditions);
					link.setPadding(scale(8), scale(8), scale(8), scale(8));
					link.setGravity(Gravity.CENTER);
					link.setIncludeFontPadding(false);
					
					addScrollingView(link);
					
					link.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Opens the terms page as a new content view on top of this screen,
							// titled with the localised TermsAndConditions string.
							GetSocial.getController().showContentView(new FloatingWebView(getContext(), Localisation.getStrings().TermsAndConditions, "http://www.app.example/terms-conditions"));

							JSONObject event = new JSONObject();

							try
							{
								event.put("domain", "http://www.app.example/terms-conditions/");
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
		
		// Leaves the screen when the session gains a USER entity where it previously had none,
		// whatever caused the sign-in.
		Session.addEntityChangedObserver(new EntityChangedObserver(true)
		{
			@Override
			protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity entityOld, Session.Entity entityNew)
			{
				if (entityType == Session.Entity.Type.USER && entityOld == null)
				{
					previous();
				}
			}
		});
	}
	
	/**
	 * Shadows android.text.TextWatcher inside this class, which is why the implements clause uses
	 * the full name. Only afterTextChanged does any work.
	 */
	private class TextWatcher implements android.text.TextWatcher
	{
		private View watching;

		public TextWatcher(View watching)
		{
			this.watching = watching;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Clears the edited field's trailing mark and error box, so a red message goes away as
			// soon as the user starts fixing it. A view that matches none of the four fields is
			// ignored.
			if(watching == username)
				updateUsername(null, null);
			else if(watching == email)
				updateEmail(null, null);
			else if(watching == password)
				updatePassword(null, null);
			else if(watching == passwordRepeated)
				updatePasswordRepeated(null, null);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{}
	}

	/**
	 * Reset to true at the start of each checkInputs call and set to false by any failing check.
	 * Its final value is the return value.
	 */
	private boolean isInputValid;
	
	/**
	 * The checks take the fields as parameters, but errors are always drawn through the update
	 * methods, which use the class fields. Callers therefore pass those same fields.
	 */
	final boolean checkInputs(RoundedEditText username, RoundedEditText email, RoundedEditText password, RoundedEditText passwordRepeated)
	{
		isInputValid = true;
		
		if(TextUtils.isEmpty(username.getText()))
		{
			updateUsername(error_icon, Localisation.getStrings().SignUpUsernameEmptyErrorMessage);
			isInputValid = false;
		}
		else
			username.setCompoundDrawable(user_icon, null, tick_icon, null);

		// The email must be non-empty and match Patterns.EMAIL_ADDRESS. A failure gets one of two
		// messages, empty or invalid, depending on which case applies.
		if(!TextUtils.isEmpty(email.getText()) && Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches())
			updateEmail(tick_icon, null);
		else
		{
			if(TextUtils.isEmpty(email.getText()))
				updateEmail(error_icon, Localisation.getStrings().SignUpEmailEmptyErrorMessage);
			else
				updateEmail(error_icon, Localisation.getStrings().SignUpEmailInvalidErrorMessage);
			
			isInputValid = false;
		}
		
		// Only one password outcome applies, checked in order. For example, "abcde" (5 characters)
		// fails the length rule even if the repeat matches. "abcdef" passes the length rule and is
		// then compared with the repeat. A mismatch marks only the repeat field and gives neither
		// field a tick.
		if(TextUtils.isEmpty(password.getText()))
		{
			updatePassword(error_icon, Localisation.getStrings().SignUpPasswordEmptyErrorMessage);
			isInputValid = false;
		}
		else if (password.getText().length() < 6)
		{
			updatePassword(error_icon, Localisation.getStrings().SignUpPasswordInvalidErrorMessage);
			isInputValid = false;
		}
		else if (!password.getText().toString().equals(passwordRepeated.getText().toString()))
		{
			updatePasswordRepeated(error_icon, Localisation.getStrings().SignUpPasswordMismatchErrorMessage);
			isInputValid = false;
		}
		else
		{
			updatePassword(tick_icon, null);
			updatePasswordRepeated(tick_icon, null);
		}
		
		return isInputValid;
	}
	
	/**
	 * The image fills the third drawable slot, and null removes the trailing mark. A non-null
	 * message shows the error box and switches to the alternate text colour. A null message hides
	 * the box and restores the normal colour. The three other update methods follow the same rule
	 * for their fields.
	 */
	final void updateUsername(Drawable image, String message)
	{
		username.setCompoundDrawable(user_icon, null, image, null);
		username.setTextColor((message != null) ? 0xfffa5a59 : 0xff333333);
		username_error.setText(message);
		username_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
	}

	final void updateEmail(Drawable image, String message)
	{
		email.setCompoundDrawable(email_icon, null, image, null);
		email.setTextColor((message != null) ? 0xfffa5a59 : 0xff333333);
		email_error.setText(message);
		email_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
	}
	
	private void updatePassword(Drawable image, String message)
	{
		password.setCompoundDrawable(password_icon, null, image, null);
		password.setTextColor((message != null) ? 0xfffa5a59 : 0xff333333);
		password_error.setText(message);
		password_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Unlike username and email, the two password updates are private, because only code in this
	 * class marks the password fields.
	 */
	private void updatePasswordRepeated(Drawable image, String message)
	{
		passwordRepeated.setCompoundDrawable(password_icon, null, image, null);
		passwordRepeated.setTextColor((message != null) ? 0xfffa5a59 : 0xff333333);
		password_repeated_error.setText(message);
		password_repeated_error.setVisibility((message != null) ? View.VISIBLE : View.GONE);
	}
}
