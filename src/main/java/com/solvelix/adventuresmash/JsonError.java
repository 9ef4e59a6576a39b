/*
 * Error node with type -1 whose text is the message followed by a line naming the JSON location.
 */
package com.solvelix.adventuresmash;

class JsonError extends JsonNode {
	String message;

	public JsonError() {
		this.message = "";
	}

	public final JsonError init(String errorMsg, String srcRef) {
		super.self();
		this.type = -1;
		this.message = errorMsg + "\nJSON Location: " + srcRef;
		return this;
	}

	@Override
	public final String toJsonText() {
		return this.message;
	}
}
