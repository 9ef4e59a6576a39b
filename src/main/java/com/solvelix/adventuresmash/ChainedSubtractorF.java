/*
 * Gives ItemSourceT a chaining reset through init and plain int subtraction, aLeft - aRight.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorF extends ItemSourceT {
	public final ChainedSubtractorF reset() {
		super.init();
		return this;
	}

	@Override
	public final int subtract(int aLeft, int aRight) {
		return aLeft - aRight;
	}
}
