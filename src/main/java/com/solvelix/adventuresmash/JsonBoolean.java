/*
 * Boolean JSON node with type 6. toJsonText gives "True" or "False", while toJsonString writes the
 * lowercase JSON words.
 */
package com.solvelix.adventuresmash;

class JsonBoolean extends JsonNode {
	boolean value;

	public final JsonBoolean reset(boolean b) {
		super.self();
		this.type = 6;
		this.value = b;
		return this;
	}

	@Override
	public final boolean asBoolean() {
		return this.value;
	}

	@Override
	public final String toJsonText() {
		return this.value ? "True" : "False";
	}

	@Override
	public final String toJsonString() {
		return this.value ? "true" : "false";
	}
}
