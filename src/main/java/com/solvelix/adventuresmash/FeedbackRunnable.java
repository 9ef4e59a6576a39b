/*
 * Runs on the UI thread with the values captured at construction. It builds an a_2 from the
 * subdomain, adding the key and secret when both are set, passes it the user identity and a map of
 * custom fields, and hands it with the activity to d_2.a. Then it calls d_2.b when showContactForm
 * is set and d_2.a with the activity otherwise. Any exception is logged as a failure to open the
 * feedback screen instead of being thrown.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.uservoice.uservoicesdk.a_2;
import com.uservoice.uservoicesdk.d_2;

import java.util.HashMap;
import java.util.Map;

final class FeedbackRunnable implements Runnable {
	FeedbackRunnable(final String key, final String secret, final String site, final String guid, final String username, final String email, final String version,
		final String build, final Activity activity, final boolean showContactForm) {
		this.apiKey = key;
		this.apiSecret = secret;
		this.subdomain = site;
		this.userId = guid;
		this.userName = username;
		this.userEmail = email;
		this.appVersion = version;
		this.userValue = build;
		this.act = activity;
		this.showContactForm = showContactForm;
	}

	@Override
	public void run() {
		try {
			a_2 config;

			// use the API key and secret only when both are given
			if (apiKey.length() > 0 && apiSecret.length() > 0)
				config = new a_2(subdomain, apiKey, apiSecret);
			else
				config = new a_2(subdomain);

			// identify the user when id, name and e-mail are all known
			if (userId.length() > 0 && userName.length() > 0 && userEmail.length() > 0) {
				config.a(userId, userName, userEmail);
			}

			// The keys are fixed; user_val carries the build argument, and the OS version and
			// device model come from android.os.Build.
			final Map<String, String> customFields = new HashMap<String, String>();
			customFields.put("user_id", userId);
			customFields.put("current_username", userName);
			customFields.put("app_version", appVersion);
			customFields.put("os_version", Build.VERSION.RELEASE);
			customFields.put("device", Build.MODEL);
			customFields.put("user_val", userValue);

			config.a(customFields);

			d_2.a(config, this.act);

			if (showContactForm) {
				d_2.b(this.act);
			}
			else {
				d_2.a(this.act);
			}
		}
		catch (Exception e) {
			Log.e("FeedbackRunnable", "Unable to open the feedback screen", e);
		}
	}

	final String apiKey;
	final String apiSecret;
	final String subdomain;
	final String userId;
	final String userEmail;
	final String userName;
	final String appVersion;
	final String userValue;
	final boolean showContactForm;
	final Activity act;
};
