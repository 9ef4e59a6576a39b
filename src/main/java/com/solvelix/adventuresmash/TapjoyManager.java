/*
 * Keeps static Tapjoy state for the game to poll: connection flags, placement states by name, and
 * the currency balance with its pending flags. Calls into Tapjoy are posted to the activity's UI
 * thread as small runnables, and the matching listeners write results back under lock. connect
 * must run first; until it succeeds, requestContent does nothing and showContent and the currency
 * calls return false. A placement goes from -1 to 0 on request, 1 when content is ready and 2
 * while showing, and back to -1 on dismissal or failure.
 */
package com.solvelix.adventuresmash;

import android.app.Activity;

import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Map;

class TapjoyManager extends BaseAdsSdk {
	// lock for placement and currency state
	static Boolean lock = new Boolean(true);

	static TapjoyManager instance = null;

	// placements
	static Map<String, Placement> placements = new HashMap<String, Placement>();

	// connection
	static boolean connecting = false;
	static boolean connected = false;

	// currency balance querying
	static int currencyBalance = 0;
	static boolean balancePending = false;
	static boolean spendPending = false;
	static int spentTotal = 0;

	public static void connect(String appId, boolean enableLogging) {
		instance = new TapjoyManager();

		// Registering as an activity delegate lets onStart and onStop forward lifecycle events to
		// Tapjoy.
		BBAndroidGame.getGame().addActivityDelegate(instance);

		Activity activity = BBAndroidGame.getGame().getActivity();
		activity.runOnUiThread( new TapjoyConnectRunnable(activity, appId, enableLogging) );
	}

	public static boolean isConnected() {
		return connected;
	}

	public static void requestContent(String placementName) {
		if (!isConnected())
			return;

		Placement placement = getOrCreatePlacement(placementName);
		if (placement != null) {
			// State is set to 0 before the request is posted, so a ready callback that comes back
			// quickly cannot be overwritten by this step.
			setPlacementState(placement, 0);	// requesting

			final TJPlacement tjPlacement = placement.tjPlacement;
			BBAndroidGame.getGame().getActivity().runOnUiThread(new RequestContentRunnable(tjPlacement));
		}
	}

	public static int getPlacementState(String placementName) {
		// Reading a state creates the entry if absent, so an unknown name reports -1.
		Placement placement = getOrCreatePlacement(placementName);
		int state = -1;
		if (placement != null) {
			synchronized ( lock ) {
				state = placement.state;
			}
		}
		return state;
	}

	public static boolean showContent(String placementName) {
		if (!isConnected())
			return false;

		Placement placement = getOrCreatePlacement(placementName);
		// Only a placement in state 1, with content ready, is shown.
		if (placement != null && placement.state == 1) {
			setPlacementState(placement, 2);	// showing

			final TJPlacement tjPlacement = placement.tjPlacement;
			BBAndroidGame.getGame().getActivity().runOnUiThread(new ShowContentRunnable(tjPlacement));
			return true;
		}

		return false;
	}

	public static boolean requestCurrencyBalance() {
		if (!isConnected())
			return false;

		int state = 0;
		synchronized ( lock ) {
			// A query is refused while a query or a spend is in flight, since a spend reply also
			// updates the balance.
			if (balancePending || spendPending)
				state = 1;
			else
				balancePending = true;
		}

		if (state != 0)
			return false;

		BBAndroidGame.getGame().getActivity().runOnUiThread(new CurrencyBalanceRunnable());
		return true;
	}

	public static boolean isBalancePending() {
		synchronized ( lock ) {
			return balancePending || spendPending;
		}
	}

	public static int getCurrencyBalance() {
		synchronized ( lock ) {
			return currencyBalance;
		}
	}

	public static boolean spendCurrency(int amount) {
		if (!isConnected())
			return false;

		int state = 0;
		synchronized ( lock ) {
			if (spendPending)
				state = 1;
			else {
				spendPending = true;
				balancePending = false;	// don't allow both, the spend response updates the balance
			}
		}

		if (state != 0)
			return false;

		BBAndroidGame.getGame().getActivity().runOnUiThread(new SpendCurrencyRunnable(amount));
		return true;
	}

	public static boolean isSpendPending() {
		synchronized ( lock ) {
			return spendPending;
		}
	}

	// returns amount spent since the last call to this, and resets it
	public static int consumeSpentTotal() {
		synchronized ( lock ) {
			// The read and reset happen under one lock, so an amount added by a spend reply is
			// counted exactly once.
			int ret = spentTotal;
			spentTotal = 0;
			return ret;
		}
	}

	// INTERNAL

	// client functions
	static Placement getOrCreatePlacement(String name) {
		// Each name gets one Placement and one TJPlacement, created on first use with its own
		// PlacementListener and reused afterwards.
		Placement ret = placements.get(name);
		if (ret == null) {
			ret = new Placement();
			ret.name = name;
			ret.tjPlacement = new TJPlacement(BBAndroidGame.getGame().getActivity(), name, new PlacementListener());
			ret.state = -1;

			placements.put(name, ret);
		}

		return ret;
	}

	static void setPlacementState(final Placement placement, int state) {
		synchronized ( lock ) {
			placement.state = state;
		}
	}

	static void updatePlacementState(final TJPlacement tjPlacement, int state) {
		// Callbacks are matched back to their entry by the TJPlacement's name.
		Placement placement = getOrCreatePlacement(tjPlacement.getName());
		if (placement != null)
			setPlacementState(placement, state);
	}

	// activity lifecycle callbacks
	@Override
	public void onStart() {
		Tapjoy.onActivityStart(BBAndroidGame.getGame().getActivity());
	}

	@Override
	public void onStop() {
		Tapjoy.onActivityStop(BBAndroidGame.getGame().getActivity());
	}
};
