/*
 * Gives ItemSourceS a reset that reruns its init and returns this for chaining.
 */
package com.solvelix.adventuresmash;

class ChainedResetG extends ItemSourceS {
	public final ChainedResetG reset() {
		super.init();
		return this;
	}
}
