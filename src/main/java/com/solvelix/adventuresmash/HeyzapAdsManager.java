/*
 * Wraps the Heyzap ad SDK for the game: start registers the singleton as an activity delegate,
 * starts the SDK and installs status listeners, after which load and show calls drive one small
 * state machine per ad format. Listener callbacks report back through the on...Result methods,
 * which update the shared fields and append JSON events to a queue that the game drains with
 * pollEvent. All state is static and guarded by stateLock. Status and show-state fields use -1
 * before any request, 0 while a fetch or display is pending, 1 for success and 2 for failure.
 */
package com.solvelix.adventuresmash;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.IncentivizedAd;
import com.heyzap.sdk.ads.InterstitialAd;
import com.heyzap.sdk.ads.VideoAd;

import java.util.ArrayList;

class HeyzapAdsManager extends BaseAdsSdk {

	/**
	 * Monitor for every read and write of the fields below; each getter and setter holds it for a
	 * single access.
	 */
	static Boolean stateLock = new Boolean(true);
	static HeyzapAdsManager instance = null;
	
	/**
	 * Fetch status per format: -1 never requested, 0 fetch pending, 1 fetched, 2 fetch failed.
	 */
	static int interstitialStatus = -1;
	static int videoStatus = -1;
	static int incentivizedStatus = -1;
	/**
	 * Set to true only by a successful fetch result and cleared by load and show, so true means a
	 * fetched ad is waiting to be displayed.
	 */
	static boolean interstitialFetching = false;
	static boolean videoFetching = false;
	static boolean incentivizedFetching = false;

	/**
	 * Display state per format: -1 never shown, 0 display pending, 1 success, 2 failure;
	 * rewardShowState tracks the incentive outcome the same way.
	 */
	static int interstitialShowState = -1;
	static int videoShowState = -1;
	static int incentivizedShowState = -1;
	static int rewardShowState = -1;
	/**
	 * FIFO queue of JSON event strings built by logEvent and consumed by pollEvent.
	 */
	static ArrayList<String> eventLog = new ArrayList<String>();	
	
	public static void start (String publisherId, boolean publisherSet, boolean incentivizedOnly, boolean optinVideo) {
		instance = new HeyzapAdsManager();
		BBAndroidGame.getGame().addActivityDelegate(instance);
		
		// Flags form a bit mask: publisherSet adds 1 and incentivizedOnly adds 4, so both true
		// gives 5.
		int flags = 0;
		if (publisherSet) {
			flags |= 1;
		}
		if (incentivizedOnly) {
			flags |= 4;
		}

		HeyzapAds.start(publisherId, BBAndroidGame.getGame().getActivity(), flags);		
		
		// Listeners are installed right after HeyzapAds.start; without them no fetch or show
		// result reaches this class.
		registerInterstitialListener();
		registerVideoListener();
		registerIncentivizedListeners();
	}
	
	public static void showTestActivity() {
		HeyzapAds.startTestActivity(BBAndroidGame.getGame().getActivity());
	}

	public static boolean loadInterstitial() {
		boolean result = false;
		// A new fetch is refused while one is pending (status 0), while a display is pending (show
		// state 0) or while a fetched ad is still waiting to be shown.
		if (getInterstitialStatus() != 0 && getInterstitialShowState() != 0 && !isInterstitialFetching()) {
			// Status 0 marks the fetch as pending, so onInterstitialFetchResult accepts the first
			// result and ignores later ones.
			setInterstitialStatus(0);
			setInterstitialFetching(false);
			InterstitialAd.fetch();
			result = true;
		}
		
		return result;
	}
		
	public static boolean loadIncentivized() {
		boolean result = false;
		// Same guards and pending marker as loadInterstitial, applied to the incentivized fields.
		if (getIncentivizedStatus() != 0 && getIncentivizedShowState() != 0 && !isIncentivizedFetching()) {
			setIncentivizedStatus(0);
			setIncentivizedFetching(false);
			IncentivizedAd.fetch();
			result = true;
		}
		
		return result;
	}

	
	public static boolean showInterstitial() {
		boolean result = false;
		// Display needs a fetched ad waiting (flag true) and no display pending; the flag is
		// cleared first so the same ad is not displayed twice.
		if (getInterstitialShowState() != 0 && getInterstitialStatus() != 0 && isInterstitialFetching()) {
			setInterstitialFetching(false);
			setInterstitialShowState(0);
			InterstitialAd.display(BBAndroidGame.getGame().getActivity());	
			result = true;
		}
		
		return result;
	}
	
	public static boolean showIncentivized() {
		boolean result = false;
		if (getIncentivizedShowState() != 0 && getIncentivizedStatus() != 0 && isIncentivizedFetching()) {
			setIncentivizedFetching(false);
			setIncentivizedShowState(0);
			// The reward state is reset with the show state so the reward outcome of this display
			// is accepted once by onRewardShowResult.
			setRewardShowState(0);
			IncentivizedAd.display(BBAndroidGame.getGame().getActivity());	
			result = true;
		}
		
		return result;
	}
	
	
	public static int getInterstitialStatus() {
		synchronized (stateLock) {
			return interstitialStatus;
		}
	}
	
	public static int getVideoStatus() {
		synchronized (stateLock) {
			return videoStatus;
		}
	}
	
	public static int getIncentivizedStatus() {
		synchronized (stateLock) {
			return incentivizedStatus;
		}
	}
	
	public static boolean isInterstitialFetching() {
		synchronized (stateLock) {
			return interstitialFetching;
		}
	}
	
	public static boolean isIncentivizedFetching() {
		synchronized (stateLock) {
			return incentivizedFetching;
		}
	}
	
	
	public static int getInterstitialShowState() {
		synchronized (stateLock) {
			return interstitialShowState;
		}
	}
	
	public static int getVideoShowState() {
		synchronized (stateLock) {
			return videoShowState;
		}
	}
	
	public static int getIncentivizedShowState() {
		synchronized (stateLock) {
			return incentivizedShowState;
		}
	}
	
	public static int getRewardShowState() {
		synchronized (stateLock) {
			return rewardShowState;
		}
	}

	
	public static void setInterstitialStatus(int value) {
		synchronized (stateLock) {
			interstitialStatus = value;
		}
	}
	
	public static void setVideoStatus(int value) {
		synchronized (stateLock) {
			videoStatus = value;
		}
	}
	
	public static void setIncentivizedStatus(int value) {
		synchronized (stateLock) {
			incentivizedStatus = value;
		}
	}
	
	public static void setInterstitialFetching(boolean value) {
		synchronized (stateLock) {
			interstitialFetching = value;
		}
	}
	
	public static void setVideoFetching(boolean value) {
		synchronized (stateLock) {
			videoFetching = value;
		}
	}
	
	public static void setIncentivizedFetching(boolean value) {
		synchronized (stateLock) {
			incentivizedFetching = value;
		}
	}
	
	public static void setInterstitialShowState(int value) {
		synchronized (stateLock) {
			interstitialShowState = value;
		}
	}
	
	public static void setVideoShowState(int value) {
		synchronized (stateLock) {
			videoShowState = value;
		}
	}
	
	public static void setIncentivizedShowState(int value) {
		synchronized (stateLock) {
			incentivizedShowState = value;
		}
	}
	
	public static void setRewardShowState(int value) {
		synchronized (stateLock) {
			rewardShowState = value;
		}
	}

	
	/**
	 * Builds for example {"a":0,"o":1,"s":2} from type 0, subtype 1, value 2; callers use type for
	 * the format (0 interstitial, 1 video, 2 incentivized, -1 audio) and subtype for the phase (0
	 * fetch, 1 show, 2 reward, 3 audio).
	 */
	public static void logEvent(int type, int subtype, int value) {
		String event = "{\"a\":" + type + ",\"o\":" + subtype + ",\"s\":" + value + "}";
		synchronized (stateLock) {
			eventLog.add(event);
		}
	}
	
	/**
	 * Removes and returns the oldest queued event, or an empty string when the queue is empty.
	 */
	public static String pollEvent() {
		synchronized (stateLock) {
			if (eventLog.size() > 0) {
				String event = eventLog.get(0);
				eventLog.remove(0);
				return event;
			}
			else {
				return "";
			}
		}
	}
	
	/**
	 * Price is multiplied by 100 and truncated toward zero before reporting, so 2.5 becomes 250.
	 */
	public static void reportPurchase(String productId, String storeName, float price) {
		HeyzapAds.onPurchaseComplete(productId, storeName, (int)(price * 100));
	}

	/**
	 * Reached because start registered this instance as an activity delegate; returns the SDK's
	 * result unchanged.
	 */
	@Override
	public boolean onBackPressed() {
		return HeyzapAds.onBackPressed();
	}
	
	
	/**
	 * A result is accepted only while the fetch is pending (status 0): 1 or 2 is stored and
	 * logged, and the ready flag follows success, so a failed fetch leaves nothing for
	 * showInterstitial.
	 */
	public static void onInterstitialFetchResult(boolean success) {
		int value = success ? 1 : 2;
		if (getInterstitialStatus() == 0) {
			setInterstitialFetching(success);
			setInterstitialStatus(value);
			logEvent(0, 0, value);
		}
	}
	
	/**
	 * Same pattern for video: only a pending status 0 lets a result through, logged under type 1.
	 */
	public static void onVideoFetchResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getVideoStatus() == 0) {
			setVideoFetching(success);
			setVideoStatus(value);		
			logEvent(1, 0, value);
		}
	}
	
	public static void onIncentivizedFetchResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getIncentivizedStatus() == 0) {
			setIncentivizedFetching(success);
			setIncentivizedStatus(value);		
			logEvent(2, 0, value);
		}
	}
	
	
	/**
	 * Only a display started by showInterstitial (show state 0) records a result, 1 for success
	 * and 2 for failure; later duplicates are ignored.
	 */
	public static void onInterstitialShowResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getInterstitialShowState() == 0) {
			setInterstitialShowState(value);
			logEvent(0, 1, value);
		}
	}
	
	public static void onVideoShowResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getVideoShowState() == 0) {
			setVideoShowState(value);
			logEvent(1, 1, value);
		}
	}
	
	public static void onIncentivizedShowResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getIncentivizedShowState() == 0) {
			setIncentivizedShowState(value);
			logEvent(2, 1, value);
		}
	}
	
	/**
	 * Logged as subtype 2 under the incentivized type, and accepted only after showIncentivized
	 * reset the reward state to 0.
	 */
	public static void onRewardShowResult(boolean success) {
		int value =  success ? 1 : 2;
		if (getRewardShowState() == 0) {
			setRewardShowState(value);
			logEvent(2, 2, value);
		}
	}
	
	/**
	 * Mapping is inverted: true logs value 0 and false logs 1, under type -1 because no ad format
	 * is attached.
	 */
	public static void onAudioStateChanged(boolean success) {
		int value =  success ? 0 : 1;
		logEvent(-1, 3, value);
	}
	
	
	private static void registerInterstitialListener() {
		InterstitialAd.setOnStatusListener(new InterstitialStatusListener());
	}
	
	private static void registerVideoListener() {
		VideoAd.setOnStatusListener(new VideoStatusListener());
	}
	
	/**
	 * The incentivized format gets both a status listener and an incentive-result listener.
	 */
	private static void registerIncentivizedListeners() {
		IncentivizedAd.setOnStatusListener(new AdStatusListener() );
		IncentivizedAd.setOnIncentiveResultListener(new AdIncentiveListener());
	}
}
