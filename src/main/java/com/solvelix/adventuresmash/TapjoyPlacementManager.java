/*
 * Polls a currency balance through TapjoyManager from process(), passes changes to a listener and
 * backs off between polls, while tracking one requested and one shown placement. initialize stores
 * the listener, registers the one instance with PluginRegistry and connects. Each process call
 * first reports a placement request that has left state 0. It then waits for a shown placement to
 * close, finishes an in-flight balance request, or starts a new one once nextAttemptTime has
 * passed. All fields are static and shared.
 */
package com.solvelix.adventuresmash;

class TapjoyPlacementManager implements Processable {
	static TapjoyPlacementManager instance;

	static IntMapperAlt listener;
	/**
	 * True while a balance request or spend is in flight; process reads the balance once isBusy
	 * turns false.
	 */
	static boolean readyToShow;
	/**
	 * Time, as read from MiscUtils.getFlags(), before which no new balance request is sent.
	 */
	static int nextAttemptTime;
	/**
	 * Back-off step: 0 after a reset, 15 on the first poll with no change, then doubled on each
	 * further one (15, 30, 60, 120), and 60 after a change.
	 */
	static int retryDelay;
	/**
	 * Last balance passed to the listener. It starts at 0, so a first balance of 0 is not
	 * reported.
	 */
	static int lastStatus;
	/**
	 * Cleared by process once the placement leaves state 0; shownPlacement is cleared once its
	 * placement leaves state 2.
	 */
	static String requestedPlacement = "";
	static String shownPlacement = "";


	public final TapjoyPlacementManager self() {
		return this;
	}


	public static int initialize(final String sdkKey, final boolean debugMode, final IntMapperAlt callback) {
		TapjoyPlacementManager.listener = callback;

		instance = new TapjoyPlacementManager().self();
		PluginRegistry.register(instance);
		TapjoyManager.connect(sdkKey, debugMode);
		return 0;
	}


	public static boolean isAvailable() {
		return TapjoyManager.isSpendPending();
	}


	public static int getAvailableCount() {
		return TapjoyManager.consumeSpentTotal();
	}


	public static int getStatus() {
		return TapjoyManager.getCurrencyBalance();
	}


	/**
	 * Schedules the next poll 5 units ahead and restarts the back-off, as happens after a
	 * placement closes.
	 */
	public static int resetBackoff() {
		TapjoyPlacementManager.nextAttemptTime = MiscUtils.getFlags() + 5;
		TapjoyPlacementManager.retryDelay = 0;
		return 0;
	}


	/**
	 * On a successful spend, marks a request as in flight so that process reads the new balance
	 * once it settles.
	 */
	public static boolean markReady(final int timeoutSeconds) {
		if(TapjoyManager.spendCurrency(timeoutSeconds)) {
			TapjoyPlacementManager.readyToShow = true;
			return true;
		}

		return false;
	}


	public static boolean isPlacementIdle(final String placement) {
		return TapjoyManager.getPlacementState(placement) == 0;
	}


	public static boolean isPlacementRequested(final String placement) {
		return TapjoyManager.getPlacementState(placement) == 1;
	}


	public static boolean isPlacementShown(final String placement) {
		return TapjoyManager.getPlacementState(placement) == 2;
	}


	public static boolean isBusy() {
		return TapjoyManager.isBalancePending();
	}


	public static boolean canRequest() {
		return TapjoyManager.isConnected();
	}


	public static boolean requestIfReady() {
		if(TapjoyManager.requestCurrencyBalance()) {
			TapjoyPlacementManager.readyToShow = true;
			return true;
		}

		return false;
	}


	@Override
	public final void process() {
		// Once the request leaves state 0, a message naming it, with 1 if it is in state 1, goes
		// to PlaceholderUtil.ignore and the request is dropped.
		if(requestedPlacement.length() != 0 && !TapjoyPlacementManager.isPlacementIdle(requestedPlacement)) {
			String message = "Tapjoy.RequestedPlacement ";
			message += requestedPlacement;
			message += " ";
			message += (TapjoyPlacementManager.isPlacementRequested(requestedPlacement)) ? 1 : 0;
			PlaceholderUtil.ignore(message);
			TapjoyPlacementManager.requestedPlacement = "";
		}

		// A shown placement holds off balance polling until its state is no longer 2; polling then
		// resumes 5 units later with the back-off reset.
		if(shownPlacement.length() != 0) {
			if(!TapjoyPlacementManager.isPlacementShown(shownPlacement)) {
				PlaceholderUtil.ignore("Tapjoy.ClosePlacement " + shownPlacement);
				TapjoyPlacementManager.shownPlacement = "";
				TapjoyPlacementManager.nextAttemptTime = MiscUtils.getFlags() + 5;
				TapjoyPlacementManager.retryDelay = 0;
			}
		}
		// No placement is being shown
		else if(TapjoyPlacementManager.readyToShow) {
			if(!TapjoyPlacementManager.isBusy()) {
				TapjoyPlacementManager.readyToShow = false;

				// A changed balance notifies the listener and waits 60; an unchanged one backs off
				// further.
				int tickets = TapjoyPlacementManager.getStatus();
				if(tickets != TapjoyPlacementManager.lastStatus) {
					TapjoyPlacementManager.lastStatus = tickets;
					if(TapjoyPlacementManager.listener != null) {
						TapjoyPlacementManager.listener.map(tickets);
					}
					TapjoyPlacementManager.retryDelay = 60;
				}
				else {
					if(TapjoyPlacementManager.retryDelay == 0) {
						TapjoyPlacementManager.retryDelay = 15;
					}
					else {
						TapjoyPlacementManager.retryDelay *= 2;
					}
				}
				TapjoyPlacementManager.nextAttemptTime = MiscUtils.getFlags() + TapjoyPlacementManager.retryDelay;
			}
		}
		else {
			// A request is sent only when due and connected; when not connected nothing is
			// rescheduled, so the check repeats on the next call.
			if(MiscUtils.getFlags() >= TapjoyPlacementManager.nextAttemptTime) {
				if(TapjoyPlacementManager.canRequest()) {
					// A refused request backs off the same way as an unchanged balance.
					if(TapjoyPlacementManager.requestIfReady()) {
						TapjoyPlacementManager.readyToShow = true;
					}
					else {
						if(TapjoyPlacementManager.retryDelay == 0) {
							TapjoyPlacementManager.retryDelay = 15;
						}
						else {
							TapjoyPlacementManager.retryDelay *= 2;
						}
						TapjoyPlacementManager.nextAttemptTime = MiscUtils.getFlags() + TapjoyPlacementManager.retryDelay;
					}
				}
			}
		}
	}


	/**
	 * Remembered so that process can report when the placement's state leaves 0.
	 */
	public static void requestPlacement(final String placement) {
		PlaceholderUtil.ignore("Tapjoy.RequestPlacement " + placement);

		TapjoyPlacementManager.requestedPlacement = placement;
		TapjoyManager.requestContent(placement);
	}


	/**
	 * Only a placement accepted by showContent is tracked, which pauses balance polling.
	 */
	public static boolean showPlacement(final String placement) {
		PlaceholderUtil.ignore("Tapjoy.ShowPlacement " + placement);

		if(TapjoyManager.showContent(placement)) {
			TapjoyPlacementManager.shownPlacement = placement;
			return true;
		}

		return false;
	}
}
