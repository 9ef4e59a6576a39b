/*
 * Leanplum start callback added by LeanplumSetupTask; calls PlatformFacade.shutdown(true) whether
 * or not the start succeeded.
 */
package com.solvelix.adventuresmash;

import com.leanplum.callbacks.StartCallback;

class StartResponseHandler extends StartCallback {
	final LeanplumSetupTask task;

	StartResponseHandler(LeanplumSetupTask leanplumSetupTask) {
		this.task = leanplumSetupTask;
	}

	@Override
	public void onResponse(boolean success) {
		PlatformFacade.shutdown(true);
	}
}
