/*
 * Opens the feedback screen by handing the given settings to a FeedbackRunnable on the activity's
 * UI thread.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

class Feedback {
	public static void logEvent(String text) {
	}

	public static void showFeedback(boolean showContactForm, String site, String key, String secret, int theme, String version, String email, String username, String guid, String build) {
		Activity activity = BBAndroidGame.getGame().getActivity();
		// The arguments are passed in a different order from this method's parameters, key and
		// secret first, matching the constructor.
		activity.runOnUiThread( new FeedbackRunnable(key, secret, site, guid, username, email, version, build, activity, showContactForm) );
	}
};
