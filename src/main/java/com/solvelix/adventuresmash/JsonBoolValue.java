package com.solvelix.adventuresmash;

/**
 * Mutable float holder that starts at 0; JsonParser reads it as the value of token type 11.
 */
class JsonBoolValue {
	float value = 0.0f;

	public final String toText() {
		return String.valueOf(this.value);
	}

	public final float getValue() {
		return value;
	}
}
