/*
 * Base for all JSON nodes. Each node carries an int type that the parser checks, and it starts as
 * 7.
 */
package com.solvelix.adventuresmash;

abstract class JsonNode {
	int type;

	protected JsonNode() {
		this.type = 7;
	}

	public final JsonNode self() {
		return this;
	}

	/**
	 * Conversions default to logging the node's text and returning -1, -1.0 or false; subclasses
	 * override those they support.
	 */
	public int asInt() {
		StringUtils.logMessage("Unsupported conversion to Int for " + this.toJsonText());
		return -1;
	}

	public float asFloat() {
		StringUtils.logMessage("Unsupported conversion to Float for " + this.toJsonText());
		return -1.0f;
	}

	public boolean asBoolean() {
		StringUtils.logMessage("Unsupported conversion to Bool for " + this.toJsonText());
		return false;
	}

	public abstract String toJsonText();

	/**
	 * The node as JSON text; strings, booleans and null write their JSON forms.
	 */
	public String toJsonString() {
		return this.toJsonText();
	}
}
