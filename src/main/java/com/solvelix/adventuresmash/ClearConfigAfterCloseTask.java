/*
 * Runnable that closes the open GetSocial view through the shared bridge and then clears the
 * GetSocial configuration, in that order.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.GetSocial;

final class ClearConfigAfterCloseTask implements Runnable {
	@Override
	public void run() {
		GetSocialBridge.getSocial.closeView();
		GetSocial.getConfiguration().clear();
	}
}
