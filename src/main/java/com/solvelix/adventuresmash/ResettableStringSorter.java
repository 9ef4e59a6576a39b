/*
 * Orders strings by String.compareTo for RedBlackTreeVx; reset calls the base self() and returns
 * this.
 */
package com.solvelix.adventuresmash;

class ResettableStringSorter extends RedBlackTreeVx {
	@Override
	public final int compare(final String left, final String right) {
		return left.compareTo(right);
	}

	public final ResettableStringSorter reset() {
		super.self();
		return this;
	}
}
