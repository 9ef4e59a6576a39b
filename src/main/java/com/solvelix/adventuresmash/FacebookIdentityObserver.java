/*
 * Observes adding a Facebook identity to the current user for FacebookIdentityTask; completion and
 * errors are ignored, and a conflict between the local and remote user is always settled in favour
 * of the remote user.
 */
package com.solvelix.adventuresmash;

import im.getsocial.sdk.core.AddUserIdentityObserver;
import im.getsocial.sdk.core.User;

class FacebookIdentityObserver extends AddUserIdentityObserver {
	
	final FacebookIdentityTask task;
	
	FacebookIdentityObserver(FacebookIdentityTask task) {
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
