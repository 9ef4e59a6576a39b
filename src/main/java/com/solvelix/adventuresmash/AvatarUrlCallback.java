/*
 * Receives the result of setting the current user's avatar URL in FacebookIdentityTask and ignores
 * both success and failure.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.callback.OperationVoidCallback;

class AvatarUrlCallback implements OperationVoidCallback {
	
	final FacebookIdentityTask task;
	
	AvatarUrlCallback(FacebookIdentityTask task) {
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
