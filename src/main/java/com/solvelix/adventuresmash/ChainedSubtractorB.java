/*
 * Supplies ChainedSubtractorBBase with plain int subtraction, and a reset that reruns init and
 * returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorB extends ChainedSubtractorBBase {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorB reset() {
		super.init();
		return this;
	}
}
