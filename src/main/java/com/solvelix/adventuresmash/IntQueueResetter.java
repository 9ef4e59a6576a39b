/*
 * Gives IntQueue a reset that reruns init and returns the queue for chaining.
 */
package com.solvelix.adventuresmash;

class IntQueueResetter extends IntQueue {
	public final IntQueueResetter reset() {
		super.init();
		return this;
	}
}
