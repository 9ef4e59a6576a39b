/*
 * Orders IntRedBlackTree keys by aLeft - aRight; reset reruns asTree and returns this.
 */
package com.solvelix.adventuresmash;

class ChainedSubtractorA extends IntRedBlackTree {
	@Override
	public final int compare(int aLeft, int aRight) {
		return aLeft - aRight;
	}

	public final ChainedSubtractorA reset() {
		super.asTree();
		return this;
	}
}
