/*
 * Records the Tapjoy connect result in TapjoyManager; connecting is cleared either way, and
 * connected becomes true only on success.
 */
package com.solvelix.adventuresmash;

import com.tapjoy.TJConnectListener;

class TapjoyConnectListener implements TJConnectListener {
	TapjoyConnectListener(TapjoyConnectRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onConnectSuccess() {
		TapjoyManager.connected = true;
		TapjoyManager.connecting = false;
	}

	@Override
	public void onConnectFailure() {
		TapjoyManager.connecting = false;
	}

	final TapjoyConnectRunnable runnable;
};
