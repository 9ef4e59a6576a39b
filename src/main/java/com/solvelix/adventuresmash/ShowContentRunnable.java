/*
 * Wraps showContent so TapjoyManager can post it to the UI thread; dismissal arrives through
 * PlacementListener.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJPlacement;

final class ShowContentRunnable implements Runnable {
	ShowContentRunnable(final TJPlacement placement ) {
		this.placement = placement;
	}

	@Override
	public void run() {
		placement.showContent();
	}

	final TJPlacement placement;
};
