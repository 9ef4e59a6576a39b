/*
 * reset builds a fresh ChainedResetG and hands it to initWithMap, returning this.
 */
package com.solvelix.adventuresmash;

class PlayerStateInit extends MapBackedSet {
	public final PlayerStateInit reset() {
		ChainedResetG distributor;
		distributor = new ChainedResetG().reset();
		super.initWithMap(distributor);
		return this;
	}
};
