/*
 * Integer JSON node with type 4, built for integer tokens. asFloat widens the value, and
 * toJsonText prints it in decimal.
 */
package com.solvelix.adventuresmash;

class JsonInt extends JsonNode {
	int intValue;

	public JsonInt() {
		this.intValue = 0;
	}

	public final JsonInt setInt(int i) {
		super.self();
		this.type = 4;
		this.intValue = i;
		return this;
	}

	@Override
	public final int asInt() {
		return this.intValue;
	}

	@Override
	public final float asFloat() {
		return this.intValue;
	}

	@Override
	public final String toJsonText() {
		return String.valueOf(this.intValue);
	}
}
