package com.solvelix.adventuresmash;

import com.leanplum.callbacks.VariablesChangedCallback;

/**
 * Raises the LoadingOverlay flag whenever Leanplum variables change.
 */
class VariablesChangedHandler extends VariablesChangedCallback {
	final LeanplumSetupTask task;

	VariablesChangedHandler(LeanplumSetupTask leanplumSetupTask) {
		this.task = leanplumSetupTask;
	}

	@Override
	public void variablesChanged() {
		LoadingOverlay.setVariablesChanged(true);
	}
}
