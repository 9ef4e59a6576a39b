/*
 * String JSON node with type 5. It holds the decoded value and, for escaped input, the original
 * quoted text.
 */
package com.solvelix.adventuresmash;

class JsonString extends JsonNode {
	String value;
	String rawText;

	public JsonString() {
		this.value = "";
		this.rawText = "";
	}

	public final JsonString setString(String escaped, boolean isRaw) {
		super.self();
		this.type = 5;
		// Escaped input is decoded; raw input is stored as is and leaves rawText unchanged.
		if (!isRaw) {
			this.value = JsonParser.unescape(escaped);
			this.rawText = "\"" + escaped + "\"";
		} else {
			this.value = escaped;
		}
		return this;
	}

	@Override
	public final String toJsonText() {
		return this.value;
	}

	/**
	 * Quoted, with the escapes JsonParser.unescape reads back.
	 */
	@Override
	public final String toJsonString() {
		// Backslashes are doubled first, so those added later for quotes and control characters
		// are not doubled again: a"b becomes "a\"b".
		String s = StringUtils.replaceAll(this.value, "\\", "\\\\");
		s = StringUtils.replaceAll(s, "\"", "\\\"");
		s = StringUtils.replaceAll(s, "\n", "\\n");
		s = StringUtils.replaceAll(s, "\r", "\\r");
		return "\"" + StringUtils.replaceAll(s, "\t", "\\t") + "\"";
	}
}
