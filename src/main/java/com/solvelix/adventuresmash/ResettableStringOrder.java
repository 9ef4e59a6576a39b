/*
 * Orders strings by String.compareTo for StringRedBlackTree; reset calls asTree and returns this.
 */
package com.solvelix.adventuresmash;

class ResettableStringOrder extends StringRedBlackTree {

	public final ResettableStringOrder reset() {
		super.asTree();
		return this;
	}

	@Override
	public final int compare(final String left, final String right) {
		return left.compareTo(right);
	}
}
