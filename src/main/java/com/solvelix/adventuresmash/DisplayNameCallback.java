/*
 * Receives the result of setting the current user's display name in FacebookIdentityTask and
 * ignores both success and failure.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.callback.OperationVoidCallback;

class DisplayNameCallback implements OperationVoidCallback {
	
	final FacebookIdentityTask task;
	
	DisplayNameCallback(FacebookIdentityTask task) {
		this.task = task;
	}
	
	@Override
	public void onSuccess() {
		// NOOP
	}

	@Override
	public void onFailure(Exception error) {
		// NOOP
	}
}
