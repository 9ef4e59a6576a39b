/*
 * Supplies ItemSourceV with plain int subtraction and a reset that reruns init, returning this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorL extends ItemSourceV {
	@Override
	public final int subtract(int aLeft, int aRight) {
		return aLeft - aRight;
	}

	public final ChainedSubtractorL reset() {
		super.init();
		return this;
	}
}
