/*
 * Starts a Tapjoy session on the UI thread: it reports the activity start, connects with the
 * default flags and a TapjoyConnectListener, then turns on debug output when asked.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

final class TapjoyConnectRunnable implements Runnable {
	TapjoyConnectRunnable(final Activity activity, final String appName, final boolean enableLogging) {
		this.activity = activity;
		this.appId = appName;
		this.debug = enableLogging;
	}

	@Override
	public void run() {
		Tapjoy.onActivityStart(activity);

		// attempt to connect
		Tapjoy.connect(activity, appId, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, new TapjoyConnectListener(this));

		// Debug output is enabled only after connect has been called.
		if (debug)
			Tapjoy.setDebugEnabled(true);
	}

	final Activity activity;
	final String appId;
	final boolean debug;
};
