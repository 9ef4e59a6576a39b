/*
 * Supplies ItemSourceX with plain int subtraction and a reset that reruns init, returning this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorH extends ItemSourceX {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorH reset() {
		super.init();
		return this;
	}
}
