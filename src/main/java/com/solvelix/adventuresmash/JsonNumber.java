/*
 * Floating-point JSON node with type 3. It is set either directly or from text that is parsed on
 * first read.
 */
package com.solvelix.adventuresmash;

class JsonNumber extends JsonNode {
	float floatValue;
	String textValue;
	boolean needsParse;

	public JsonNumber() {
		this.floatValue = 0.0f;
		this.textValue = "";
		this.needsParse = false;
	}

	public final JsonNumber setFloat(float f) {
		super.self();
		this.type = 3;
		this.floatValue = f;
		return this;
	}

	public final JsonNumber setText(String str) {
		super.self();
		this.type = 3;
		this.textValue = str;
		this.needsParse = true;
		return this;
	}

	/**
	 * Trims and parses the text once, then clears the flag; bad text makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	public final void parseIfNeeded() {
		if (this.needsParse) {
			this.floatValue = Float.parseFloat(this.textValue.trim());
			this.needsParse = false;
		}
	}

	@Override
	public final int asInt() {
		this.parseIfNeeded();
		// Truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
		return (int)this.floatValue;
	}

	@Override
	public final float asFloat() {
		this.parseIfNeeded();
		return this.floatValue;
	}

	@Override
	public final String toJsonText() {
		this.parseIfNeeded();
		// Prints the float form, so the text "3" comes out as "3.0".
		return String.valueOf(this.floatValue);
	}
}
