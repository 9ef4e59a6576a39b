package com.solvelix.adventuresmash;

import com.leanplum.callbacks.VariablesChangedCallback;

/**
 * Marks the platform ready whenever Leanplum variables change (PlatformFacade.shutdown).
 */
class VariablesChangedHandler extends VariablesChangedCallback {
	final LeanplumSetupTask task;

	VariablesChangedHandler(LeanplumSetupTask leanplumSetupTask) {
		this.task = leanplumSetupTask;
	}

	@Override
	public void variablesChanged() {
		PlatformFacade.shutdown(true);
	}
}
