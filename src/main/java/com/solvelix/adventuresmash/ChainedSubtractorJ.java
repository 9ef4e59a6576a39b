/*
 * Supplies ChainedSubtractorJBase with plain int subtraction, and a reset that reruns init and
 * returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorJ extends ChainedSubtractorJBase {
	@Override
	public final int subtract(int minuend, int subtrahend) {
		return minuend - subtrahend;
	}

	public final ChainedSubtractorJ reset() {
		super.init();
		return this;
	}
}
