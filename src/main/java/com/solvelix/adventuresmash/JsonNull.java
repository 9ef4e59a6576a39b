/*
 * Null JSON node. toJsonText returns "NULL" and sets type 7, while toJsonString returns "null".
 */
package com.solvelix.adventuresmash;

class JsonNull extends JsonNode {
	public final JsonNull setNull() {
		super.self();
		return this;
	}

	@Override
	public final String toJsonText() {
		this.type = 7;
		return "NULL";
	}

	@Override
	public final String toJsonString() {
		return "null";
	}
}
