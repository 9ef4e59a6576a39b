/*
 * Bridges FacebookSession to the Facebook Android SDK: startSession registers a login callback,
 * login either reuses a current access token or starts the read-permission login, and
 * onFacebookLogin then fetches the profile and passes its fields back into FacebookSession. Graph
 * calls made through execute are counted in pending, so isBusy reports outstanding requests as
 * well as an unfinished login. Scores are reshaped into a compact JSON list before
 * FacebookSession.loadChallenges receives them, and share and request dialogs are posted to the
 * activity's UI thread.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * The native side of FacebookSession: login, graph requests and dialogs. Results come back
 * through the callbacks into FacebookSession.
 */
class Constants {

	/**
	 * The manager the login callback is registered on in startSession.
	 */
	static final CallbackManager callbackManager = CallbackManager.Factory.create();
	static final CallbackManager requestCode = CallbackManager.Factory.create();
	static final CallbackManager h = CallbackManager.Factory.create();

	/**
	 * Set by startSession; requestChallenges builds the scores path from it.
	 */
	static String appId = "";
	static boolean ready;
	static boolean connecting;
	/**
	 * Number of requests sent through execute that have not yet completed.
	 */
	static int pending;
	static float soundVolume = 1F;

	static Activity activity() {
		return BBAndroidGame.getGame().getActivity();
	}

	public static void startSession(String session, String id, int flags, boolean apply) {
		Constants.appId = id;
		// Registers the callback before marking ready; an existing token then skips the login UI
		// and goes straight to the profile fetch.
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(new LoginScreen()));
		Constants.ready = true;
		if (AccessToken.getCurrentAccessToken() != null) {
			onFacebookLogin();
		}
	}

	public static boolean isReady() {
		return Constants.ready;
	}

	/**
	 * Both flushQueue and notifyFriendsLoaded only forward to FacebookSession.notifyLoginResult.
	 */
	public static void flushQueue() {
		FacebookSession.notifyLoginResult();
	}

	public static boolean isConnecting() {
		return Constants.connecting;
	}

	public static void login(boolean allowUi) {
		// Three cases: a current token fetches the profile at once; no token without UI reports an
		// empty user name; otherwise connecting is set, and in this class only onFacebookLogin
		// clears it.
		if (AccessToken.getCurrentAccessToken() != null) {
			onFacebookLogin();
		} else if (!allowUi) {
			FacebookSession.setUserName("", true);
		} else {
			Constants.connecting = true;
			LoginManager.getInstance().logInWithReadPermissions(activity(), Arrays.asList("public_profile", "user_friends"));
		}
	}

	public static boolean isBusy() {
		return Constants.connecting || Constants.pending > 0;
	}

	public static void connect() {
		// Ends the SDK login, so the next login call finds no current token.
		LoginManager.getInstance().logOut();
	}

	public static void notifyFriendsLoaded() {
		FacebookSession.notifyLoginResult();
	}

	static void execute(String path, Bundle params, HttpMethod method, final GraphRequest.Callback callback) {
		// Counted before sending and decremented in the wrapper before the caller's callback, so
		// with no other request out, isBusy is already false while that callback runs.
		++Constants.pending;
		new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				--Constants.pending;
				callback.onCompleted(response);
			}
		}).executeAsync();
	}

	static Bundle params(String key, String value) {
		final Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	public static void removeFriend(String requestId) {
		execute(requestId, null, HttpMethod.DELETE, new EmptyGraphCallback());
	}

	public static void requestFriendEntries(int count) {
		// Uses the SDK's friends request directly, bypassing execute, so it is not counted in
		// pending.
		final GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new FriendsListCallback());
		final Bundle bundle = params("fields", "id,name,first_name,last_name,picture");
		bundle.putString("limit", String.valueOf(count));
		request.setParameters(bundle);
		request.executeAsync();
	}

	public static void refreshFriends() {
		execute("me/apprequests", params("fields", "id,from,message,data,created_time"), HttpMethod.GET, new FeedCallback());
	}

	public static void refreshLeaderboard() {
		requestChallenges(100);
	}

	public static void sendMessage(String message) {
		execute("me/feed", params("message", message), HttpMethod.POST, new EmptyGraphCallback());
	}

	public static void requestChallenges(int count) {
		final Bundle bundle = params("fields", "user,score");
		bundle.putString("limit", String.valueOf(count));
		// The path is appId followed by /scores, e.g. an id of 123 gives 123/scores.
		execute(Constants.appId + "/scores", bundle, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				final JSONArray list = new JSONArray();
				// A failed response or a missing data array leaves the list empty, so
				// loadChallenges still receives "[]".
				final JSONObject root = response.getError() == null ? response.getJSONObject() : null;
				final JSONArray data = root != null ? root.optJSONArray("data") : null;
				for (int i = 0; data != null && i < data.length(); i++) {
					final JSONObject item = data.optJSONObject(i);
					final JSONObject user = item != null ? item.optJSONObject("user") : null;
					// Entries without a user object are dropped; each kept one becomes uid, nm and
					// sc, with a missing score read as 0.
					if (user != null) {
						try {
							list.put(new JSONObject().put("uid", user.optString("id")).put("nm", user.optString("name")).put("sc", item.optInt("score")));
						} catch (org.json.JSONException e) {
						}
					}
				}
				FacebookSession.loadChallenges(list.toString(), true);
			}
		});
	}

	/**
	 * recipients must not be null, since isEmpty is called on it.
	 */
	public static void submitRecord(String recipients, String title, String message, String data, String actionType, String objectId) {
		// Without recipients the dialog lets the player pick friends who don't play yet.
		activity().runOnUiThread(recipients.isEmpty() ? new GameRequestTask(title, message) : new Owner(recipients, title, message, data, actionType, objectId));
	}

	public static void requestShare(String title, String description) {
		// The same share task as publishStory, with empty url and image url.
		activity().runOnUiThread(new ShareLinkTask(title, description, "", ""));
	}

	public static void setSoundVolume(float volume) {
		Constants.soundVolume = volume;
	}

	public static void publishStory(String title, String description, String url, String imageUrl) {
		activity().runOnUiThread(new ShareLinkTask(title, description, url, imageUrl));
	}

	public static void onFacebookLogin() {
		final AccessToken token = AccessToken.getCurrentAccessToken();
		// Clears connecting on every path, including when no token is present.
		Constants.connecting = false;
		if (token == null) {
			FacebookSession.setUserName("", true);
			return;
		}
		// Reports the token before the profile request, so FacebookSession holds it while that
		// request is pending.
		FacebookSession.setAccessToken(token.getToken(), true);
		execute("me", params("fields", "id,name,first_name,last_name,email,gender,locale,age_range"), HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				final JSONObject me = response.getError() == null ? response.getJSONObject() : null;
				if (me == null) {
					FacebookSession.setUserName("", true);
					return;
				}
				// Each field is stored, with optString giving an empty string for any field the
				// response lacks.
				for (String key : new String[] {"id", "name", "first_name", "last_name", "email", "gender", "locale", "age_range"}) {
					FacebookSession.storePref(key, me.optString(key), true);
				}
				FacebookSession.setUserData(me.toString(), true);
				// The name is reported last, after the stored fields and the raw JSON.
				FacebookSession.setUserName(me.optString("name"), true);
			}
		});
	}

	public static String formatNumber(int value) {
		// Groups thousands with commas whatever the device locale, e.g. 1234567 becomes 1,234,567.
		return String.format(Locale.US, "%,d", value);
	}
}
