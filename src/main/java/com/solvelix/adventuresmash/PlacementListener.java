/*
 * Maps Tapjoy placement callbacks onto TapjoyManager's state codes: request failure and dismissal
 * reset to -1, content ready sets 1, and the other callbacks leave the state unchanged.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

final class PlacementListener implements TJPlacementListener {
	PlacementListener() {
	}

	@Override
	public void onRequestSuccess(final TJPlacement placement) {
	}

	@Override
	public void onRequestFailure(final TJPlacement placement, final TJError error) {
		TapjoyManager.updatePlacementState(placement, -1);
	}

	@Override
	public void onContentReady(final TJPlacement placement) {
		// Placements are matched by name, and an unknown name creates a new entry in
		// TapjoyManager.
		TapjoyManager.updatePlacementState(placement, 1);
	}

	@Override
	public void onContentShow(final TJPlacement placement) {
	}

	@Override
	public void onContentDismiss(final TJPlacement placement) {
		// reset placement status so it can be used again
		TapjoyManager.updatePlacementState(placement, -1);
	}

	@Override
	public void onPurchaseRequest(final TJPlacement placement, final TJActionRequest request, final String productId) {
	}

	@Override
	public void onRewardRequest(final TJPlacement placement, final TJActionRequest request, final String itemId, int quantity) {
	}
};
