/*
 * Mutable holder for one string, starting empty; setText returns this for chaining.
 */
package com.solvelix.adventuresmash;

class TextHolder {
	String text = "";


	public final TextHolder setText(final String value) {
		this.text = value;
		return this;
	}


	public final String getText() {
		return this.text;
	}
}
