/*
 * Wraps requestContent so TapjoyManager can post it to the UI thread; results arrive through
 * PlacementListener.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJPlacement;

final class RequestContentRunnable implements Runnable {
	RequestContentRunnable(final TJPlacement placement ) {
		this.placement = placement;
	}

	@Override
	public void run() {
		placement.requestContent();
	}

	final TJPlacement placement;
};
