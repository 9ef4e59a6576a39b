package im.getsocial.sdk.core.communication;

import com.google.gson.JsonObject;

import im.getsocial.sdk.core.observers.CommunicationObserver;
import im.getsocial.sdk.core.resource.ParsingException;
import im.getsocial.sdk.core.util.Log;

/**
 * Checks the HTTP status, then the "responseCode" field in the body, and allows at most one retry
 * before failing.
 */
class GetSocialCommunication$1 extends CommunicationObserver {
	final GetSocialCommunication owner;
	final CommunicationObserver observer;

	GetSocialCommunication$1(GetSocialCommunication communication, boolean observerFlag, CommunicationObserver communicationObserver) {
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
				this.owner.apiResponseCode = jsonObject.c("responseCode").f();
				if (jsonObject.has("uri")) {
					// Removes one leading and one trailing slash, so "/a/b/" becomes "a/b".
					String newUri = jsonObject.c("uri").getAsString().replaceAll("/$|^/", "");
					if (!this.owner.uri.equals(newUri)) this.owner.uri = newUri;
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
					this.owner.errorCode = this.owner.getResponseBodyAsJSONObject().getAsJsonObject("data").c("errorCode").f();
					this.owner.errorMessage = this.owner.getResponseBodyAsJSONObject().getAsJsonObject("data").c("errorMsg").getAsString();
					// Retries only error codes from 1000 to 1999, 5000 to 5999 or 8000 to 8999.
					// For example, 5003 / 1000 = 5.
					if (!(this.owner.errorCode / 1000 != 1 && this.owner.errorCode / 1000 != 5 && this.owner.errorCode / 1000 != 8)) {
						// A count of 0 allows exactly one retry. After that, failure is reported.
						if (this.owner.currentRetries <= 0) {
							this.owner.currentRetries++;
							GetSocialCommunication.access$601(this.owner, this);
							return;
						} else {
							this.observer.callOnFailure(this.owner);
						}
					} else {
						this.observer.callOnFailure(this.owner);
					}
				} catch (ParsingException e) {
					e.printStackTrace();
					this.observer.callOnFailure(this.owner);
				}
			}
		} else {
			Log.w(this.owner.tag, "GetSocial API server response code was not OK, retrying");
			if (this.owner.currentRetries <= 0) {
				this.owner.currentRetries++;
				GetSocialCommunication.access$101(this.owner, this);
				return;
			}
			this.observer.callOnFailure(this.owner);
		}
	}

	@Override
	protected void onFailure(Communication comm) {
		this.observer.callOnFailure(this.owner);
	}
}
