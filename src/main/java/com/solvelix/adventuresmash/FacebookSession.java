/*
 * Keeps the whole Facebook state in static fields and forwards actions to Constants. Most setters
 * take an apply flag and do nothing when it is false; resetAll relies on this, so resetAll(false)
 * clears only the lists, flags and the fields it sets directly. Request methods set a pending flag
 * or stateCode, and the matching load method clears the pending flag when data arrives.
 * setUserName turns login changes into notifyPending, which notifyLoginResult consumes to play
 * event 500 or 501.
 */
package com.solvelix.adventuresmash;

class FacebookSession {

	static String sessionId = "";
	static String userName = "";
	static String accessToken = "";
	/**
	 * 1 after submitRecord or requestShare, 2 when setGameArgs gets a non-empty mode, 3 when it
	 * gets an empty one.
	 */
	static int stateCode;
	static int errorCode;
	static int errorSubCode;
	static int errorCategory;
	static String errorMessage = "";
	static JsonObject userData;
	static String pendingUrl = "";
	static String pendingCode = "";
	static int pendingLevel;
	static String gameMode = "";
	static String[] args;
	static int argIndex;
	static String payload = "";
	/**
	 * Holds FacebookRequest objects, filled by loadFriends and searched by request id.
	 */
	static RequestList friendList = new RequestList();
	static InviteList friendEntries = new InviteList();
	/**
	 * Maps user id to entry; on a repeated id the index gets the later entry while the list keeps
	 * both.
	 */
	static ResettableStringCollator friendIndex = new ResettableStringCollator();
	static InviteList challengeEntries = new InviteList();
	static ResettableStringCollator challengeIndex = new ResettableStringCollator();
	static String lastMessage = "";
	static SortedStringTable prefStore = new SortedStringTable();
	static boolean loginPending;
	static boolean loginSucceeded;
	static boolean notifyPending;
	static boolean hasLastMessage;
	static boolean friendEntriesPending;
	static boolean challengesPending;
	static boolean friendsLoaded;

	/**
	 * With apply false nothing changes; resetAll relies on this.
	 */
	public static int setErrorInfo(int code, int subCode, int category, String message, boolean apply) {
		if (apply) {
			FacebookSession.errorCode = code;
			FacebookSession.errorSubCode = subCode;
			FacebookSession.errorCategory = category;
			FacebookSession.errorMessage = message;
		}
		return 0;
	}

	public static boolean isLoggedIn() {
		// Logged in means a non-empty user name; nothing checks the access token.
		return FacebookSession.userName.compareTo("") != 0;
	}

	/**
	 * notifyPending is raised only when the logged-in state flips; setting one name over another
	 * keeps it as it was. loginPending is cleared on every applied call.
	 */
	public static int setUserName(String name, boolean apply) {
		if (apply) {
			final boolean oldState = isLoggedIn();
			FacebookSession.userName = name;
			FacebookSession.loginPending = false;
			final boolean newState = isLoggedIn();
			if (oldState != newState) {
				FacebookSession.loginSucceeded = newState;
				FacebookSession.notifyPending = true;
			}
		}
		return 0;
	}

	public static int setAccessToken(String token, boolean apply) {
		if (apply) {
			FacebookSession.accessToken = token;
		}
		return 0;
	}

	/**
	 * jsonData must not be null, since its length is read; "" leaves an empty list. Null array
	 * elements are skipped.
	 */
	public static int loadFriends(String jsonData, boolean apply) {
		if (apply) {
			FacebookSession.friendList.clear();
			if (jsonData.length() != 0) {
				final JsonArray array = new JsonArray().parse(jsonData);
				for (int sz = array.size(), i = 0; i < sz; ++i) {
					final JsonObject obj = array.getObject(i);
					if (obj != null) {
						FacebookSession.friendList.add(new FacebookRequest().parse(obj));
					}
				}
			}
			// friendsLoaded drops to false on every applied load until markFriendsLoaded sets it
			// again.
			FacebookSession.friendsLoaded = false;
		}
		return 0;
	}

	/**
	 * Entries with a repeated user id all stay in the list. friendEntriesPending is set by
	 * requestFriendEntries and cleared here, so true means a request is still outstanding.
	 */
	public static int loadFriendEntries(String jsonData, boolean apply) {
		if (apply) {
			FacebookSession.friendEntries.clear();
			FacebookSession.friendIndex.clear();
			if (jsonData.length() != 0) {
				final JsonArray array = new JsonArray().parse(jsonData);
				for (int sz = array.size(), i = 0; i < sz; ++i) {
					final JsonObject obj = array.getObject(i);
					if (obj != null) {
						final FacebookFriend friend = new FacebookFriend().parse(obj);
						FacebookSession.friendEntries.add(friend);
						FacebookSession.friendIndex.put(friend.getUserId(), friend);
					}
				}
			}
			FacebookSession.friendEntriesPending = false;
		}
		return 0;
	}

	/**
	 * Same pattern as loadFriendEntries. challengesPending is true only between requestChallenges
	 * and this load.
	 */
	public static int loadChallenges(String jsonData, boolean apply) {
		if (apply) {
			FacebookSession.challengeEntries.clear();
			FacebookSession.challengeIndex.clear();
			if (jsonData.length() != 0) {
				final JsonArray array = new JsonArray().parse(jsonData);
				for (int sz = array.size(), i = 0; i < sz; ++i) {
					final JsonObject obj = array.getObject(i);
					if (obj != null) {
						final FacebookFriend challenge = new FacebookFriend().parse(obj);
						FacebookSession.challengeEntries.add(challenge);
						FacebookSession.challengeIndex.put(challenge.getUserId(), challenge);
					}
				}
			}
			FacebookSession.challengesPending = false;
		}
		return 0;
	}

	public static int setLastMessage(String msg, boolean apply) {
		if (apply) {
			FacebookSession.lastMessage = msg;
			FacebookSession.hasLastMessage = false;
		}
		return 0;
	}

	public static int storePref(String key, String value, boolean apply) {
		if (apply) {
			FacebookSession.prefStore.put(key, value);
		}
		return 0;
	}

	/**
	 * An empty string sets userData to null instead of parsing.
	 */
	public static void setUserData(String jsonString, boolean apply) {
		if (apply) {
			if (jsonString.compareTo("") != 0) {
				FacebookSession.userData = new JsonObject().parse(jsonString);
			} else {
				FacebookSession.userData = null;
			}
		}
	}

	public static void setPendingCode(String code, boolean apply) {
		if (apply) {
			FacebookSession.pendingCode = code;
		}
	}

	public static String setPendingUrl(String url, boolean apply) {
		if (apply) {
			FacebookSession.pendingUrl = url;
		}
		return "";
	}

	public static void setPendingLevel(int level) {
		FacebookSession.pendingLevel = level;
	}

	public static int setStateCode(int code) {
		FacebookSession.stateCode = code;
		return 0;
	}

	public static void setGameArgs(String mode, String[] argv, int idx, String data, boolean apply) {
		if (apply) {
			FacebookSession.gameMode = mode;
			FacebookSession.args = argv;
			FacebookSession.argIndex = idx;
			// Every "+" in the payload becomes a space.
			FacebookSession.payload = StringUtils.replaceAll(data, "+", " ");
			if (FacebookSession.gameMode.length() != 0) {
				setStateCode(2);
			} else {
				setStateCode(3);
			}
		}
	}

	/**
	 * Example: startSession passes false, so errors, access token, user data, pending code and
	 * URL, and game args keep their values, while pendingLevel, userName, prefs, lists, indexes
	 * and their flags are cleared anyway.
	 */
	public static int resetAll(boolean apply) {
		FacebookSession.setErrorInfo(0, 0, 0, "", apply);
		FacebookSession.setUserName("", apply);
		FacebookSession.setAccessToken("", apply);
		FacebookSession.loadFriends("", apply);
		FacebookSession.loadFriendEntries("", apply);
		FacebookSession.loadChallenges("", apply);
		FacebookSession.setLastMessage("", apply);
		FacebookSession.storePref("name", "", apply);
		FacebookSession.setUserData("", apply);
		// With apply true the pending code becomes "declined", not empty.
		FacebookSession.setPendingCode("declined", apply);
		FacebookSession.setPendingUrl("", apply);
		FacebookSession.setPendingLevel(0);
		FacebookSession.setGameArgs("", StringUtils.emptyStrings, -1, "", apply);
		FacebookSession.userName = "";
		FacebookSession.prefStore.clear();
		FacebookSession.friendList.clear();
		FacebookSession.friendsLoaded = false;
		FacebookSession.friendEntries.clear();
		FacebookSession.friendIndex.clear();
		FacebookSession.friendEntriesPending = false;
		FacebookSession.challengeEntries.clear();
		FacebookSession.challengeIndex.clear();
		FacebookSession.challengesPending = false;
		FacebookSession.lastMessage = "";
		FacebookSession.hasLastMessage = false;
		return 0;
	}

	/**
	 * The session id is stored before the reset and the platform start.
	 */
	public static int startSession(String session, String appId, int flags, boolean apply) {
		FacebookSession.sessionId = session;
		resetAll(false);
		MiscUtils.urlEncodeUtf8("");
		MiscUtils.urlDecodeUtf8("");
		Constants.startSession(session, appId, flags, apply);
		return 0;
	}

	/**
	 * Plays one event per login change; with nothing pending the call is a no-op.
	 */
	public static int notifyLoginResult() {
		if (FacebookSession.notifyPending) {
			FacebookSession.notifyPending = false;
			if (FacebookSession.loginSucceeded) {
				EffectPlayer.playEvent(500, null, null, null);
			} else {
				EffectPlayer.playEvent(501, null, null, null);
			}
		}
		return 0;
	}

	public static boolean isReady() {
		return Constants.isReady();
	}

	public static int flushQueue() {
		Constants.flushQueue();
		return 0;
	}

	public static boolean isConnecting() {
		return Constants.isConnecting();
	}

	/**
	 * Ignored when already logged in, so loginPending is not set again.
	 */
	public static int requestLogin(boolean allowUi) {
		if (!isLoggedIn()) {
			FacebookSession.loginPending = true;
			Constants.login(allowUi);
		}
		return 0;
	}

	public static boolean isBusy() {
		return Constants.isBusy();
	}

	public static int resetAndConnect() {
		resetAll(true);
		Constants.connect();
		return 0;
	}

	public static boolean isFriendsLoaded() {
		return FacebookSession.friendsLoaded;
	}

	public static void markFriendsLoaded() {
		FacebookSession.friendsLoaded = true;
		Constants.notifyFriendsLoaded();
	}

	public static int friendCount() {
		return FacebookSession.friendList.size();
	}

	/**
	 * Out-of-range indices return null; getFriendEntry and getChallenge follow the same rule.
	 */
	public static FacebookRequest getFriend(int index) {
		FacebookRequest result;
		if (index >= 0 && index < FacebookSession.friendList.size()) {
			result = FacebookSession.friendList.get(index);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the first match or null.
	 */
	public static FacebookRequest findFriend(String requestId) {
		FacebookRequest result = null;
		for (int sz = FacebookSession.friendList.size(), i = 0; i < sz; ++i) {
			final FacebookRequest req = FacebookSession.friendList.get(i);
			if (req.getRequestId().compareTo(requestId) == 0) {
				result = req;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes only the first local match, and forwards the id to Constants even when none is
	 * found.
	 */
	public static int removeFriend(String requestId) {
		for (int sz = FacebookSession.friendList.size(), i = 0; i < sz; ++i) {
			if (FacebookSession.friendList.get(i).getRequestId().compareTo(requestId) == 0) {
				FacebookSession.friendList.remove(i);
				break;
			}
		}
		Constants.removeFriend(requestId);
		return 0;
	}

	public static boolean isFriendEntriesPending() {
		return FacebookSession.friendEntriesPending;
	}

	public static int friendEntryCount() {
		return FacebookSession.friendEntries.size();
	}

	public static FacebookFriend getFriendEntry(int index) {
		FacebookFriend result;
		if (index >= 0 && index < FacebookSession.friendEntries.size()) {
			result = FacebookSession.friendEntries.get(index);
		} else {
			result = null;
		}
		return result;
	}

	public static String getUserName() {
		return FacebookSession.userName;
	}

	/**
	 * The flag is set before the call, so a load delivered during the call still clears it.
	 */
	public static void requestFriendEntries(int count) {
		FacebookSession.friendEntriesPending = true;
		Constants.requestFriendEntries(count);
	}

	public static String getPref(String key) {
		return FacebookSession.prefStore.get(key);
	}

	public static String getAccessToken() {
		return FacebookSession.accessToken;
	}

	public static boolean isLoginPending() {
		return FacebookSession.loginPending;
	}

	public static int refreshFriends() {
		Constants.refreshFriends();
		return 0;
	}

	public static int refreshLeaderboard() {
		Constants.refreshLeaderboard();
		return 0;
	}

	public static void sendMessage(String message) {
		Constants.sendMessage(message);
	}

	public static int challengeCount() {
		return FacebookSession.challengeEntries.size();
	}

	public static boolean isChallengesPending() {
		return FacebookSession.challengesPending;
	}

	public static void requestChallenges(int count) {
		FacebookSession.challengesPending = true;
		Constants.requestChallenges(count);
	}

	/**
	 * stateCode 1 marks the submission; setGameArgs later moves it to 2 or 3.
	 */
	public static int submitRecord(String board, String category, String unique, String targetId, String plot,
			String commands) {
		FacebookSession.stateCode = 1;
		Constants.submitRecord(board, category, unique, targetId, plot, commands);
		return 0;
	}

	public static FacebookFriend getChallenge(int index) {
		FacebookFriend result;
		if (index >= 0 && index < FacebookSession.challengeEntries.size()) {
			result = FacebookSession.challengeEntries.get(index);
		} else {
			result = null;
		}
		return result;
	}

	public static int requestShare(String title, String action) {
		FacebookSession.stateCode = 1;
		Constants.requestShare(title, action);
		return 0;
	}

	public static int setSoundVolume(float volume) {
		Constants.setSoundVolume(volume);
		return 0;
	}

	public static int publishStory(String type, String title, String caption, String description) {
		Constants.publishStory(type, title, caption, description);
		return 0;
	}

	public static int getErrorCategory() {
		return FacebookSession.errorCategory;
	}

	public static int getErrorSubCode() {
		return FacebookSession.errorSubCode;
	}

	public static int getErrorCode() {
		return FacebookSession.errorCode;
	}
}
