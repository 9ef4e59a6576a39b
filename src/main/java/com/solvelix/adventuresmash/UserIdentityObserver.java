/*
 * Observes adding an identity for UserIdentityTask; completion and errors are ignored, and a
 * conflict always keeps the remote user, as FacebookIdentityObserver also does.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.AddUserIdentityObserver;
import im.getsocial.sdk.core.User;

class UserIdentityObserver extends AddUserIdentityObserver {
	
	final UserIdentityTask task;
	
	UserIdentityObserver(UserIdentityTask task) {
		this.task = task;
	}
	
	@Override
	public void onComplete(AddIdentityResult result) {
		// NOOP
	}

	@Override
	public void onError(Exception error) {
		// NOOP
	}

	@Override
	public void onConflict(User localUser, User remoteUser, UserIdentityResolver resolver) {
		resolver.resolve(AddIdentityConflictResolutionStrategy.REMOTE);
	}
}
