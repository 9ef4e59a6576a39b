/*
 * Holds one int that setValue stores and chains, getValue reads and toText renders in decimal.
 */
package com.solvelix.adventuresmash;

class IntBox {
	int value = 0;

	public final IntBox setValue(int value) {
		this.value = value;
		return this;
	}

	public final String toText() {
		return String.valueOf(this.value);
	}

	public final int getValue() {
		return value;
	}
}
