/*
 * passThrough returns its argument unchanged; self returns this for chained construction.
 */
package com.solvelix.adventuresmash;

class StringPassthrough extends StringFilterBase {
	public static String passThrough(final String input) {
		return input;
	}

	public final StringPassthrough self() {
		return this;
	}

}
