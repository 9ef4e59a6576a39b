/*
 * Supplies ChainedSubtractorMBase with plain int subtraction, and a reset that reruns init and
 * returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorM extends ChainedSubtractorMBase {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorM reset() {
		super.init();
		return this;
	}
}
