/*
 * Runnable that closes whichever GetSocial view is currently open through the shared bridge
 * instance.
 */
package com.solvelix.adventuresmash;

final class CloseViewTask implements Runnable {
	@Override
	public void run() {
		GetSocialBridge.getSocial.closeView();
	}
}
