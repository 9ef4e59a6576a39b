/*
 * Registers a new user by creating users/basic with username, email, password and analytics id. On
 * a 201 reply it chains a login with the email and password through a nested operation. If the two
 * passwords differ, it fails at once without a request. The public communication field holds the
 * last reply seen, and the login's reply replaces it when the chained login succeeds.
 */
package im.getsocial.sdk.operations;

import im.getsocial.sdk.analytics.Analytics;
import im.getsocial.sdk.communication.Communication;
import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.CommunicationObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.operation.Operation;
import im.getsocial.sdk.operation.OperationBase;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUserWithRegistration extends Operation {
	public String username;
	public String email;
	public String password;
	public String passwordRepeated;
	public Communication communication;

	/**
	 * Read once at construction, so the id posted is the one current when the operation was
	 * created.
	 */
	private String analyticsUserId = Analytics.getInstance().getDistinctId();

	@Override
	public void execute() {

		// password must be non-null because equals is called on it. A mismatch fails without any
		// network call.
		if (!password.equals(passwordRepeated)) {
			callObserversOnFailure();
		} else {
			JSONObject posted = new JSONObject();
			try {
				posted.put("username", username);
				posted.put("email", email);
				posted.put("password", password);
				posted.put("analyticsUserId", analyticsUserId);
			} catch (JSONException e) {}

			GetSocialCommunication communication = new GetSocialCommunication("users/basic");
			communication.setOperation(GetSocialCommunication.Operation.CREATE);

			communication.setRequestBody(posted.toString());

			communication.setObserver(new CommunicationObserver(false) {

				@Override
				protected void onComplete(Communication response) {
					try {
						// Stored before parsing, so observers can inspect the raw reply even when
						// the code is not 201.
						AuthenticateUserWithRegistration.this.communication = response;
						// The code comes from the responseCode field of the JSON body, not from
						// the transport status. A missing field fails through the JSONException
						// handler.
						int responseCode = response.getResponseBodyAsJSONObject().getInt("responseCode");

						if (responseCode == 201) {

							AuthenticateUserWithUsernameOrEmail op = new AuthenticateUserWithUsernameOrEmail();
							// The login is done with the email, so the nested operation takes its
							// email branch when the address matches the email pattern.
							op.usernameOrEmail = email;
							op.password = password;
							op.setObserver(
									new OperationObserver(false) {
										@Override
										protected void onSuccess(
												OperationBase operation
										) {
											AuthenticateUserWithRegistration.this.communication = ((AuthenticateUserWithUsernameOrEmail) operation).communication;
											AuthenticateUserWithRegistration.this.callObserversOnSuccess();
										}

										@Override
										protected void onFailure(
												OperationBase base
										) {
											AuthenticateUserWithRegistration.this.callObserversOnFailure();
										}
									}
							);
							// Success is reported only once the nested login finishes, and its
							// reply then replaces the registration reply.
							OperationHandler.getInstance().execute(op);
						} else if (responseCode == 412) {
							// A 412 is also reported as success, with no login and with the
							// registration reply kept in communication.
							AuthenticateUserWithRegistration.this.callObserversOnSuccess();
						} else {
							AuthenticateUserWithRegistration.this.callObserversOnFailure();
						}
					} catch (JSONException e) {
						Log.e(e, e.getMessage());
						AuthenticateUserWithRegistration.this.callObserversOnFailure();
					}
				}

				@Override
				protected void onFailure(Communication response) {
					AuthenticateUserWithRegistration.this.communication = response;
					AuthenticateUserWithRegistration.this.callObserversOnFailure();
				}
			});

			communication.run();
		}
	}
}
