/*
 * Wraps a Communication so that every answer from the GetSocial API is checked twice: first the
 * HTTP status, then the "responseCode" in the JSON body. communicate checks the session
 * requirements, then sends through communicateOnce. It sends with a ResponseObserver that wraps
 * the caller's observer and decides between passing success on, retrying or reporting failure. The
 * retry count lives on the communication, so the HTTP and API retry paths share a single retry
 * between them.
 */
package im.getsocial.sdk.core.communication;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.Session;
import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.Log;

import java.util.Locale;

/**
 * One request to the GetSocial API. Over WAMP the uri is the procedure and the operation travels
 * in the "Operation" header. The answer's "responseCode" decides success; session and server
 * errors are retried once.
 */
public class GetSocialCommunication extends Communication {

	public enum Operation {
		CREATE,
		READ,
		UPDATE,
		DELETE
	}

	String uri;
	int apiResponseCode;
	int errorCode;
	String errorMessage;
	/**
	 * Shared by both retry paths, so a request is resent at most once in total.
	 */
	int currentRetries = 0;
	private boolean useUriPrefix = true;
	private Session.Entity.Type[] sessionRequirements;

	public GetSocialCommunication() {
		this(null);
	}

	public GetSocialCommunication(String uri) {
		super();
		this.uri = uri;
		setOperation(Operation.READ);
	}

	public void setOperation(Operation operation) {
		// Only READ goes as GET; CREATE, UPDATE and DELETE go as POST, with the operation name in
		// lower case in the header, as in "delete".
		setMethod(operation == Operation.READ ? Method.GET : Method.POST);
		setHeader("Operation", operation.toString().toLowerCase(Locale.ENGLISH));
	}

	public void setUseUriPrefix(boolean useUriPrefix) {
		this.useUriPrefix = useUriPrefix;
	}

	public void setSessionRequirements(Session.Entity.Type[] sessionRequirements) {
		this.sessionRequirements = sessionRequirements;
	}

	public String getUri() {
		return uri;
	}

	@Override
	public String getUrl() {
		// WAMP requests and requests with the prefix turned off use the bare uri; all others get
		// GetSocial.API in front.
		return isWAMPRequest() || !useUriPrefix ? getUri() : GetSocial.API + getUri();
	}

	public int getApiResponseCode() {
		return apiResponseCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * A request whose session requirements are not met fails without being sent.
	 */
	@Override
	public void communicate(CommunicationObserver observer) {
		if (sessionRequirements != null) {
			for (Session.Entity.Type requirement : sessionRequirements) {
				if (!Session.getInstance().has(requirement)) {
					observer.callOnFailure(this);
					return;
				}
			}
		}
		// The caller's observer is reached only through this wrapper, which checks the body before
		// passing anything on.
		communicateOnce(new ResponseObserver(this, false, observer));
	}

	void communicateOnce(CommunicationObserver observer) {
		super.communicate(observer);
	}

	static class ResponseObserver extends CommunicationObserver {
		final GetSocialCommunication owner;
		final CommunicationObserver observer;

		ResponseObserver(GetSocialCommunication communication, boolean observerFlag, CommunicationObserver communicationObserver) {
			super(observerFlag);
			this.owner = communication;
			this.observer = communicationObserver;
		}

		@Override
		protected void onComplete(Communication comm) {
			JsonObject jsonObject;
			// Integer division accepts 200 to 399. For example, 304 / 200 = 1, while 404 / 200 = 2.
			if (this.owner.responseCode / 200 == 1) {
				try {
					jsonObject = this.owner.getResponseBodyAsJSONObject();
					Log.v(this.owner.tag, jsonObject.toString());
					// A body without "responseCode" makes get return null, and the
					// NullPointerException is caught below as a failure.
					this.owner.apiResponseCode = jsonObject.get("responseCode").getAsInt();
					if (jsonObject.has("uri")) {
						// Removes one leading and one trailing slash, so "/a/b/" becomes "a/b".
						String newUri = jsonObject.get("uri").getAsString().replaceAll("/$|^/", "");
						// The stored uri is replaced, so a later retry of this communication goes
						// to the uri the server sent.
						if (!newUri.equals(this.owner.uri)) this.owner.uri = newUri;
					}
				} catch (NullPointerException e) {
					this.callOnFailure(this.owner);
					return;
				} catch (ParsingException e) {
					e.printStackTrace();
					this.callOnFailure(this.owner);
					return;
				}
				if (this.owner.apiResponseCode / 200 == 1) {
					this.observer.callOnComplete(this.owner);
				} else {
					try {
						// Without a "data" object or these fields, the NullPointerException is
						// caught below and reported as a failure, with no retry.
						this.owner.errorCode = this.owner.getResponseBodyAsJSONObject().getAsJsonObject("data").get("errorCode").getAsInt();
						this.owner.errorMessage = this.owner.getResponseBodyAsJSONObject().getAsJsonObject("data").get("errorMsg").getAsString();
						// Retries only error codes from 1000 to 1999, 5000 to 5999 or 8000 to 8999.
						// For example, 5003 / 1000 = 5.
						if (!(this.owner.errorCode / 1000 != 1 && this.owner.errorCode / 1000 != 5 && this.owner.errorCode / 1000 != 8)) {
							// A count of 0 allows exactly one retry. After that, failure is reported.
							if (this.owner.currentRetries <= 0) {
								this.owner.currentRetries++;
								// The same wrapper is passed again, so the answer to the retry
								// still reaches the caller's observer.
								this.owner.communicateOnce(this);
								return;
							} else {
								this.observer.callOnFailure(this.owner);
							}
						} else {
							this.observer.callOnFailure(this.owner);
						}
					} catch (NullPointerException e) {
						this.observer.callOnFailure(this.owner);
					} catch (ParsingException e) {
						e.printStackTrace();
						this.observer.callOnFailure(this.owner);
					}
				}
			} else {
				// Any HTTP status outside 200 to 399 is retried under the same single-retry rule.
				Log.w(this.owner.tag, "GetSocial API server response code was not OK, retrying");
				if (this.owner.currentRetries <= 0) {
					this.owner.currentRetries++;
					this.owner.communicateOnce(this);
					return;
				}
				this.observer.callOnFailure(this.owner);
			}
		}

		@Override
		protected void onFailure(Communication comm) {
			// Transport failures are passed on at once, without a retry.
			this.observer.callOnFailure(this.owner);
		}
	}
}
