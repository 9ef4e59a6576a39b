/*
 * Wraps a punctuation token as a node of type 9, so the parser's loops can inspect token.type.
 */
package com.solvelix.adventuresmash;

class JsonToken extends JsonNode {
	JsonToken2 token;

	public JsonToken() {
		this.token = null;
	}

	public final JsonToken setToken(JsonToken2 tok) {
		super.self();
		this.type = 9;
		this.token = tok;
		return this;
	}

	@Override
	public final String toJsonText() {
		return "Non Data";
	}
}
