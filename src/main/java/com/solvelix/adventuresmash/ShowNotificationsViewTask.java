/*
 * Builds and immediately shows the GetSocial notifications view through the shared bridge.
 */
package com.solvelix.adventuresmash;

final class ShowNotificationsViewTask implements Runnable {
	@Override
	public void run() {
		GetSocialBridge.getSocial.createNotificationsView().show();
	}
}
