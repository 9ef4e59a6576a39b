/*
 * Supplies ChainedSubtractorDBase with plain int subtraction, and a reset that reruns init and
 * returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorD extends ChainedSubtractorDBase {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorD reset() {
		super.init();
		return this;
	}
}
