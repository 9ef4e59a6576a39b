/*
 * Mirrors the player's profile from GameState into static fields, sends it to the platform layer
 * through PlatformFacade, and supplies default remote settings with typed lookups for them.
 * setUpRemoteConfig has to run first: it creates the single instance, fills eventProperties with a
 * default for each setting key, loads the profile, then hands the defaults to showShare and the
 * profile, with the instance, to showAlert. updateUserProfile later reloads GameState and resends
 * the profile only when a compared field has changed. getIndex, the IndexProvider callback, reads
 * settings back and applies difficulty, starting boosters and the unlock rule to game state.
 */
package com.solvelix.adventuresmash;

class AnalyticsManager implements IndexProvider {
	/**
	 * Profile values as last loaded by userInfoChanged; buildUserProperties reports from these
	 * copies, not from GameState directly.
	 */
	static String userKey = "";
	static String deviceModel = "";
	static String firstName = "";
	static String lastName = "";
	static String email = "";
	static String gender = "";
	static String locale = "";
	static String ageRange = "";
	static String highestLevel = "";
	/**
	 * 1 when GameState.getFbId() is non-empty, otherwise 0.
	 */
	static int facebookLinked;
	static int optionFlag;
	static int character;
	static int coins;
	static boolean noAds;
	/**
	 * Set by setUpRemoteConfig and passed to showAlert as the IndexProvider.
	 */
	static AnalyticsManager instance;
	/**
	 * Default value for each remote setting key, built once in setUpRemoteConfig.
	 */
	static JsonObject eventProperties;

	/**
	 * Saves every cached field, reloads all of them from GameState, and returns true if any
	 * compared field differs from its saved value. deviceModel and optionFlag are reloaded but
	 * left out of the comparison, so a change to only those returns false.
	 */
	public static boolean userInfoChanged() {
		String prevUserKey = userKey;
		String prevDeviceModel = deviceModel;
		String prevFirstName = firstName;
		String prevLastName = lastName;
		String prevEmail = email;
		String prevGender = gender;
		String prevLocale = locale;
		String prevAgeRange = ageRange;
		String prevHighestLevel = highestLevel;
		int prevFacebookLinked = facebookLinked;
		int prevOptionFlag = optionFlag;
		int prevCharacter = character;
		int prevCoins = coins;
		boolean prevNoAds = noAds;
		userKey = GameState.getUserId();
		deviceModel = GameState.getDisplayName();
		firstName = GameState.getFirstName();
		lastName = GameState.getLastName();
		email = GameState.getEmail();
		gender = GameState.getGender();
		locale = GameState.getLocale();
		ageRange = GameState.getAgeRange();
		highestLevel = GameState.getLevelLabel();
		// compareTo("") is non-zero for any non-empty id; getFbId must not return null here or the
		// call throws.
		facebookLinked = GameState.getFbId().compareTo("") != 0 ? 1 : 0;
		// optionFlag can only be 1 in a new session and when MiscUtils.isTrial() is true; every
		// other call resets it to 0.
		if (GameState.isNewSession()) {
			optionFlag = MiscUtils.isTrial() ? 1 : 0;
		} else {
			optionFlag = 0;
		}

		character = GameState.getStarsSpent();
		coins = GameState.getCoinCount();
		noAds = GameState.isNoAds();
		// Each string field must be non-null after the reload, since compareTo is called on the
		// new value.
		return userKey.compareTo(prevUserKey) != 0 || firstName.compareTo(prevFirstName) != 0
				|| lastName.compareTo(prevLastName) != 0 || email.compareTo(prevEmail) != 0
				|| gender.compareTo(prevGender) != 0 || locale.compareTo(prevLocale) != 0
				|| ageRange.compareTo(prevAgeRange) != 0 || highestLevel.compareTo(prevHighestLevel) != 0
				|| facebookLinked != prevFacebookLinked || character != prevCharacter
				|| coins != prevCoins || noAds != prevNoAds;
	}

	/**
	 * Build and Store are always present, as are the highest level and the linked flag; each
	 * optional string is added only when non-empty. Character is written only for codes 1 and 2,
	 * so code 3 or 0 leaves the key out. Coins is left out when zero, and No Ads is added as 1
	 * only when set.
	 */
	public static JsonObject buildUserProperties() {
		JsonObject props = new JsonObject().init();
		props.put("Build", "689");
		props.put("Store", "Google");
		if (firstName.length() != 0) {
			props.put("First Name", firstName);
		}

		if (lastName.length() != 0) {
			props.put("Last Name", lastName);
		}

		if (email.length() != 0) {
			props.put("Email", email);
		}

		if (gender.length() != 0) {
			props.put("Gender", gender);
		}

		if (locale.length() != 0) {
			props.put("Locale", locale);
		}

		if (ageRange.length() != 0) {
			props.put("Age Range", ageRange);
		}

		props.put("Highest Level Unlocked", highestLevel);
		props.put("Facebook", facebookLinked);
		if (character == 1) {
			props.put("Character", "boy");
		} else if (character == 2) {
			props.put("Character", "girl");
		}

		if (coins != 0) {
			props.put("Coins", coins);
		}

		if (noAds) {
			props.put("No Ads", 1);
		}

		return props;
	}

	/**
	 * Sends the profile only when userInfoChanged reports a difference, so repeat calls with an
	 * unchanged GameState send nothing; always returns 0.
	 */
	public static int updateUserProfile() {
		if (userInfoChanged()) {
			PlatformFacade.showNotice(userKey, buildUserProperties());
		}

		return 0;
	}

	/**
	 * Forwards the event name unchanged to PlatformFacade.showMessage; always returns 0.
	 */
	public static int trackEvent(String name) {
		PlatformFacade.showMessage(name);
		return 0;
	}

	public static int getIntConfig(String name, int defaultValue) {
		return PlatformFacade.getIntSetting(name, defaultValue);
	}

	public static String getStringConfig(String name, String defaultValue) {
		return PlatformFacade.getStringSetting(name, defaultValue);
	}

	/**
	 * Passes the four strings straight to PlatformFacade.showDialog; always returns 0.
	 */
	public static int initializeService(String token, String sender, String translator, String apiKey) {
		PlatformFacade.showDialog(token, sender, translator, apiKey);
		return 0;
	}

	public final AnalyticsManager getSelf() {
		return this;
	}

	/**
	 * Builds the defaults in a fixed sequence of keys: earn1 to earn3, coins1 to coins7, power1 to
	 * power3, ticket1 to ticket4, then single values, offers, end-of-game offers and bundles. Only
	 * after that does it load the profile and hand both to the platform.
	 */
	public static int setUpRemoteConfig() {
		instance = new AnalyticsManager().getSelf();
		eventProperties = new JsonObject().init();
		eventProperties.put("levels", "base");
		// earn1, earn2 and earn3 get 5, 10 and 25.
		int[] ticketCounts = new int[] { 5, 10, 25 };

		int i;
		for (i = 0; i < StringUtils.arrayLength(ticketCounts); ++i) {
			eventProperties.put("earn" + String.valueOf(i + 1), ticketCounts[i]);
		}

		// Three parallel arrays read at the same index: for i = 1 the key coins2 gets
		// "coins2,1250,499", pairing tier 2 with 1250 coins and price 499. All three arrays must
		// stay the same length as coinCounts, which bounds the loop.
		int[] tierIds = new int[] { 0, 2, 3, 4, 5, 1, 6 };
		int[] coinCounts = new int[] { 200, 1250, 2850, 8300, 20000, 440, 50000 };
		int[] prices = new int[] { 99, 499, 999, 2499, 4999, 199, 9999 };

		for (i = 0; i < StringUtils.arrayLength(coinCounts); ++i) {
			eventProperties.put("coins" + String.valueOf(i + 1),
					"coins" + String.valueOf(tierIds[i]) + "," + String.valueOf(coinCounts[i]) + ","
							+ String.valueOf(prices[i]));
		}

		// Each powerN value is "cost,count", e.g. power1 = "200,2"; the loop bound 3 must match
		// both array lengths.
		int[] powerCosts = new int[] { 200, 800, 2000 };
		int[] powerCounts = new int[] { 2, 10, 30 };

		for (i = 0; i < 3; ++i) {
			eventProperties.put("power" + String.valueOf(i + 1),
					String.valueOf(powerCosts[i]) + "," + String.valueOf(powerCounts[i]));
		}

		// Each ticketN value is the pair at the same index, e.g. ticket1 = "400,3"; the loop bound
		// 4 must match both array lengths.
		int[] ticketRefunds = new int[] { 400, 1200, 3000, 8000 };
		int[] ticketAmounts = new int[] { 3, 10, 30, 100 };

		for (i = 0; i < 4; ++i) {
			eventProperties.put("ticket" + String.valueOf(i + 1),
					String.valueOf(ticketRefunds[i]) + "," + String.valueOf(ticketAmounts[i]));
		}

		// getIndex reads start, unlock and difficulty back: start is added to all boosters, a
		// value of 0 for unlock resets the idle timer, and "normal" matches neither difficulty
		// branch.
		eventProperties.put("start", 2);
		eventProperties.put("continue", 200);
		eventProperties.put("unlock", 300);
		eventProperties.put("unlock_time", 259200);
		eventProperties.put("stars", 5);
		eventProperties.put("refill", 200);
		eventProperties.put("wheel", "4,8,1,8,4,8,4,1,4,8");
		eventProperties.put("difficulty", "normal");
		eventProperties.put("more", "3,15");
		eventProperties.put("video", 10);
		eventProperties.put("ad", "420,2,600,7");
		eventProperties.put("wcpromo", "0,0,0");
		eventProperties.put("headstart", "14,300,1,50,100,4,50,6,50,4");
		eventProperties.put("offer1", "coins1b,C,440,C,440,199,L,11,NP,0,C,300,TM,2");
		eventProperties.put("offer2", "coins2b,C,1350,T,5,499,C,500,TK,1,TM,1");
		eventProperties.put("offer3", "coins3b,C,2850,C,1450,999,P,0,C,300,TP,4,TM,3");
		eventProperties.put("offer4", "removeads,A,1,C,600,499,A,0,AS,15");
		eventProperties.put("eog_offer1", ",ET,2,,,200,LOS,4,NTO,,OOT,,RND,20");
		eventProperties.put("eog_offer2", ",EH,10,,,200,LOS,4,NTO,,OOH,,RND,20");
		eventProperties.put("eog_offer3", ",T,3,,,400,LOS,1,TO,,TK,0,RND,25");
		eventProperties.put("eog_offer4", ",SW,3,,,300,LOS,2,SWA,2,RND,10");
		eventProperties.put("eog_offer5", ",SH,3,,,300,LOS,2,SHA,2,RND,10");
		eventProperties.put("eog_offer6", ",ST,3,,,300,LOS,2,STA,2,RND,10");
		eventProperties.put("eog_offer7", ",MU,3,,,300,LOS,2,MUA,2,RND,10");
		eventProperties.put("starter_bundle",
				"1,starter bundle,bundle1,299,STARTER PACK,store_bundle_bag,store_card_green,Save 66%,400,10,0,3,0,3,6,0,0,0,starter,0,limit,1");
		eventProperties.put("bundle1",
				"1,tourney crate w/ads,bundle2,999,TOURNEY CRATE,store_bundle_crate,store_card_red,Save 52%,0,0,10,10,10,0,10,1,0,0,ads,0,tkt,0,cool,24");
		eventProperties.put("bundle2",
				"1,tourney crate,bundle3,999,TOURNEY CRATE,store_bundle_crate,store_card_red,Save 57%,400,0,15,10,10,0,10,0,0,0,ads,1,tkt,0,cool,24");
		eventProperties.put("bundle3",
				"1,advanture crate w/ads,bundle4,999,ADVENTURE CRATE,store_bundle_crate,store_card_purple,Save 41%,0,10,0,10,0,10,10,1,0,0,ads,0,life,0,cool,24");
		eventProperties.put("bundle4",
				"1,advanture crate,bundle5,999,ADVENTURE CRATE,store_bundle_crate,store_card_purple,Save 41%,600,10,0,10,0,10,10,0,0,0,ads,1,life,0,cool,24");
		eventProperties.put("bundle5",
				"1,booster bundle cash,bundle7,999,BOOSTER BUNDLE,store_bundle_crate,store_card_green,Save 58%,800,10,0,15,15,0,15,0,0,0,hours,72,maxcoin,2799,cool,24");
		eventProperties.put("bundle6",
				"1,booster bundle coin,,2800,BOOSTER BUNDLE,store_bundle_crate,store_card_green,Save 55%,0,10,10,15,15,0,5,0,0,0,hours,72,mincoin,2800,cool,24");
		eventProperties.put("bundle7",
				"1,adventure chest,bundle8,999,ADVENTURE CHEST,store_bundle_chest,store_card_green,Save 60%,1800,10,10,10,0,0,10,0,0,0,buy,5,cool,24");
		eventProperties.put("bundle8",
				"0,mega chest,bundle6,2999,MEGA CHEST,store_bundle_chest,store_card_blue2,Save 42%,5000,15,0,30,0,15,15,0");
		eventProperties.put("bundle9",
				"0,remove ads,removeads,499,REMOVE ADS,store_bundle_noads,store_card_brown2,,600,0,0,0,0,0,0,1,0,0,ads,0");
		eventProperties.put("bundle10", "");
		eventProperties.put("bundle11", "");
		eventProperties.put("bundle12", "");
		eventProperties.put("offer_bundle", "");
		// Called for its side effect of loading the cached profile fields before they are sent;
		// the returned change flag is ignored.
		userInfoChanged();
		PlatformFacade.showShare(false, "YOUR_APP_KEY", "YOUR_APP_SECRET", "YOUR_SENDER_ID",
				eventProperties);
		PlatformFacade.showAlert(userKey, buildUserProperties(), instance);
		return 0;
	}

	/**
	 * Despite its name, returns a new PopupBuilder for name; NotifyDialog chains addStringArg and
	 * show on it to record the player's answer.
	 */
	public static PopupBuilder getConfig(String name) {
		return PlatformFacade.newPopup(name);
	}

	/**
	 * Applies fetched settings in order: passes the "levels" string to MainGame.updateUserName,
	 * starts phase one for "easy" or phase two for "hard", adds "start" to every booster, and
	 * resets the idle timer only when "unlock" is 0. A missing key falls back to the given
	 * default, so a missing start adds 0 and a missing unlock triggers the reset. Always returns
	 * 0.
	 */
	@Override
	public final int getIndex() {
		MainGame.updateUserName(getStringConfig("levels", ""));
		String category = getStringConfig("difficulty", "");
		if (category.compareTo("easy") == 0) {
			ProgressTracker.startPhaseOne();
		} else if (category.compareTo("hard") == 0) {
			ProgressTracker.startPhaseTwo();
		}

		GameState.addToAllBoosters(getIntConfig("start", 0));
		if (getIntConfig("unlock", 0) == 0) {
			GameState.resetIdleTimer();
		}

		return 0;
	}
}
