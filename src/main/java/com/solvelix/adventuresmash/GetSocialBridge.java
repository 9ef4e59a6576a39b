/*
 * Connects the game to the GetSocial SDK. initialize builds the single bridge instance, registers
 * it with BBAndroidGame as an activity delegate and posts a GetSocialInitializer to the UI thread.
 * The static entry points wrap each SDK action in a task object posted with runOnUiThread, and
 * post nothing unless the bridge is enabled and an activity exists. Static state is guarded by
 * lock in the queue, getter and consume methods, and the consume methods read and reset a flag or
 * counter so each pending value is reported once.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import im.getsocial.sdk.core.GetSocial;

class GetSocialBridge extends BaseAdsSdk {
	/**
	 * Monitor for the static state below; the queue, getter and consume methods synchronize on it.
	 */
	static Boolean lock = new Boolean(true);
	static GetSocialBridge instance = null;
	static GetSocial getSocial = null;
	static boolean enabled = false;
	static boolean resumeRequested = false;
	static String userId = "";
	static boolean statusFlag = false;
	static String statusText = "";
	static int statusCount = 0;
	static int statusTotal = 0;
	static int pendingCount = 0;
	static int pendingFirst = 0;
	static int pendingSecond = 0;
	// Values kept until the SDK is enabled.
	static String facebookArg1 = "";
	static String facebookArg2 = "";
	static String facebookArg3 = "";
	static String userArg1 = "";
	static String userArg2 = "";
	static String userArg3 = "";

	public static void initialize(String appKey) {
		instance = new GetSocialBridge();
		BBAndroidGame.getGame().addActivityDelegate(instance);
		Activity activity = BBAndroidGame.getGame().getActivity();

		activity.runOnUiThread(new GetSocialInitializer(activity, appKey));

	}

	/**
	 * Posts ClearConfigAfterCloseTask only when enabled, an activity exists and getSocial has been
	 * set.
	 */
	public static void refresh() {
		if (enabled) {
			Activity activity = BBAndroidGame.getGame().getActivity();
			if (activity != null && getSocial != null) {
				activity.runOnUiThread(new ClearConfigAfterCloseTask());
			}
		}
	}

	/**
	 * Delegate callback: forwards resume to the SDK with the current activity, only while enabled
	 * and when an activity exists.
	 */
	@Override
	public void resume() {
		if (enabled) {
			Activity activity = BBAndroidGame.getGame().getActivity();
			if (activity != null) {
				getSocial.onResume(activity);
			}
		}
	}

	/**
	 * Delegate callback: forwards pause to the SDK only while enabled.
	 */
	@Override
	public void pause() {
		if (enabled) {
			getSocial.onPause();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public boolean handleBackPressed() {
		// Reports the back press as unhandled while disabled. The older SDK's hub (a tapped
		// notification's screens) is asked after the current SDK.
		if (enabled) {
			return getSocial.handleBackButtonPressed() || im.getsocial.sdk.GetSocial.getInstance().handleBackButtonPressed();
		} else {
			return false;
		}
	}

	public static void setScale(float width, float height) {
	}

	public static void setLevel(int level) {
	}

	public static void logEvent(String name, String param) {
	}

	public static void logValue(String name, int count, float value) {
	}

	public static void logFlag(String name, float value, boolean flag) {
	}

	public static void logRecord(String name, String category, String label, float value, int count) {
	}

	public static void logDetailed(String name, String category, String label, float value, int count, int extra, float f1, float f2, float f3) {
	}

	/**
	 * Posts a CloseViewTask on the UI thread when enabled and an activity exists; otherwise does
	 * nothing.
	 */
	public static void showLeaderboard() {
		Activity activity = BBAndroidGame.getGame().getActivity();
		if (activity != null && isEnabled()) {
			activity.runOnUiThread(new CloseViewTask());
		}
	}

	/**
	 * When enabled, posts a FacebookIdentityTask at once; otherwise stores the three values,
	 * replacing those of any earlier call, so only the latest set is kept.
	 */
	public static void queueProfile(String first, String second, String third) {
		if (isEnabled()) {
			Activity activity = BBAndroidGame.getGame().getActivity();
			if (activity != null) {
				activity.runOnUiThread(new FacebookIdentityTask(first, second, third));
			}
		} else {
			// The three writes happen together under lock, so a reader that also locks sees one
			// call's values, not a mix of two.
			synchronized (lock) {
				facebookArg1 = first;
				facebookArg2 = second;
				facebookArg3 = third;
			}
		}
	}

	/**
	 * Same pattern as queueProfile, with UserIdentityTask and the userArg fields.
	 */
	public static void queueLabel(String first, String second, String third) {
		if (isEnabled()) {
			Activity activity = BBAndroidGame.getGame().getActivity();
			if (activity != null) {
				activity.runOnUiThread(new UserIdentityTask(first, second, third));
			}
		} else {
			synchronized (lock) {
				userArg1 = first;
				userArg2 = second;
				userArg3 = third;
			}
		}
	}

	public static String getUserId() {
		synchronized (lock) {
			return userId;
		}
	}

	public static boolean isEnabled() {
		synchronized (lock) {
			return enabled;
		}
	}

	/**
	 * Returns true at most once per request: the flag is cleared as it is read.
	 */
	public static boolean consumeResumeRequest() {
		synchronized (lock) {
			if (resumeRequested) {
				resumeRequested = false;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Returns the pending count and zeroes it; a count of zero or below is left unchanged and 0 is
	 * returned.
	 */
	public static int consumePendingCount() {
		synchronized (lock) {
			if (pendingCount > 0) {
				int count = pendingCount;
				pendingCount = 0;
				return count;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Returns the sum and zeroes both when either is positive, e.g. 2 and 3 give 5 and later calls
	 * give 0; if neither is positive they are left as they are and 0 is returned.
	 */
	public static int consumePendingTotal() {
		synchronized (lock) {
			if (pendingFirst > 0 || pendingSecond > 0) {
				int total = pendingFirst + pendingSecond;
				pendingFirst = 0;
				pendingSecond = 0;
				return total;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Hands the arguments to ShowActivitiesViewTask in the order second, third, first; keep that
	 * mapping if the parameters change.
	 */
	public static void reportScore(String first, String second, String third) {
		Activity activity = BBAndroidGame.getGame().getActivity();
		if (activity != null && isEnabled()) {
			activity.runOnUiThread(new ShowActivitiesViewTask(second, third, first));
		}
	}

	public static void showInbox() {
		Activity activity = BBAndroidGame.getGame().getActivity();
		if (activity != null && isEnabled()) {
			activity.runOnUiThread(new ShowNotificationsViewTask());
		}
	}

	public static void showActivity(String value) {
		Activity activity = BBAndroidGame.getGame().getActivity();
		if (activity != null && isEnabled()) {
			activity.runOnUiThread(new ShowChatViewTask(value));
		}
	}

	public static void shareMessage(String first, String second, String third, String fourth) {
		Activity activity = BBAndroidGame.getGame().getActivity();
		if (activity != null && isEnabled()) {
			activity.runOnUiThread(new SmartInviteTask(first, second, third, fourth));
		}
	}
}
