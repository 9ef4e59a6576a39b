/*
 * Supplies ChainedSubtractorIBase with plain int subtraction, and a reset that reruns init and
 * returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorI extends ChainedSubtractorIBase {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorI reset() {
		super.init();
		return this;
	}
}
