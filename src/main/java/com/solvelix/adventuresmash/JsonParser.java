/*
 * Turns JSON text into a tree of JsonNode objects by recursive descent over the tokens JsonReader
 * yields. parseValue reads one token and then does one of three things. It recurses into
 * parseObject or parseArray, wraps a scalar in its node, or wraps punctuation in a JsonToken (type
 * 9), which lets the caller check for ',', ':', '}' or ']'. Failures come back as JsonError nodes
 * (type -1) carrying a section of input around the reader's position. Each caller passes these
 * errors upward unchanged. parse accepts only an object or an array at the root.
 */
package com.solvelix.adventuresmash;

class JsonParser {
	/**
	 * Called after '{' has been read. It reads name, ':', value, then ',' or '}' until the closing
	 * token, and each name must be a string node (type 5). A closing token right away gives an
	 * empty object. After a comma the loop needs another name, so {"a":1,} ends with "Expected
	 * item name".
	 */
	public static JsonNode parseObject(JsonReader src) {
		JsonObject obj = new JsonObject().init();
		JsonNode tok = parseValue(src);
		if (tok.type == 9 && StringUtils.cast(JsonToken.class, tok).token.type == 2) {
			return obj;
		}
		while (tok.type == 5) {
			JsonNode keyNode = tok;

			JsonNode tok2 = parseValue(src);
			if (tok2.type != 9) {
				return new JsonError().init("Expected ':', got " + tok2.toJsonText(), src.section(20, 20));
			}
			if (StringUtils.cast(JsonToken.class, tok2).token.type != 6) {
				return new JsonError().init("Expected ':', got " + StringUtils.cast(JsonToken.class, tok2).token.describe(), src.section(20, 20));
			}

			JsonNode valueNode = parseValue(src);
			if (valueNode.type == -1) {
				return valueNode;
			}
			if (valueNode.type == 9) {
				return new JsonError().init("Expected item value, got " + StringUtils.cast(JsonToken.class, valueNode).token.describe(), src.section(20, 20));
			}
			obj.put(StringUtils.cast(JsonString.class, keyNode).value, valueNode);

			tok = parseValue(src);
			if (tok.type != 9) {
				return new JsonError().init("Expected ',' or '}', got " + tok.toJsonText(), src.section(20, 20));
			}
			if (StringUtils.cast(JsonToken.class, tok).token.type == 2) {
				return obj;
			}
			if (StringUtils.cast(JsonToken.class, tok).token.type == 0) {
				tok = parseValue(src);
			} else {
				return new JsonError().init("Expected ',' or '}', got " + StringUtils.cast(JsonToken.class, tok).token.describe(), src.section(20, 20));
			}
		}
		return new JsonError().init("Expected item name, got " + tok.toJsonText(), src.section(20, 20));
	}

	/**
	 * Called after '[' has been read. A closing token right away gives an empty array. Otherwise
	 * each value is added before its ',' or ']' is checked. So [1,] fails with "Expected data
	 * value" once the loop meets the ']' token.
	 */
	public static JsonNode parseArray(JsonReader src) {
		JsonArray arr = new JsonArray().init();
		JsonNode tok = parseValue(src);
		if (tok.type == 9 && StringUtils.cast(JsonToken.class, tok).token.type == 4) {
			return arr;
		}
		while (tok.type != 9) {
			// A nested object or array failed, and its error is passed up as is.
			if (tok.type == -1) {
				return tok;
			}
			JsonNode itemNode = tok;
			arr.add(itemNode);

			JsonNode tok2 = parseValue(src);
			if (tok2.type != 9) {
				return new JsonError().init("Expected ',' or '], got " + tok2.toJsonText(), src.section(20, 20));
			}
			JsonToken2 tok2Data = StringUtils.cast(JsonToken.class, tok2).token;
			if (tok2Data.type == 0) {
				tok = parseValue(src);
			} else if (tok2Data.type == 4) {
				return arr;
			} else {
				return new JsonError().init("Expected ',' or '], got " + tok2Data.describe(), src.section(20, 20));
			}
		}
		return new JsonError().init("Expected data value, got " + tok.toJsonText(), src.section(20, 20));
	}

	/**
	 * Maps one character code to its hex value: '0'–'9' give 0–9, and 'A'–'F' or 'a'–'f' give
	 * 10–15. For example, 'c' (99) gives 99 - 87 = 12. Any other character counts as 0.
	 */
	public static int hexDigitValue(int val) {
		if (val >= 48 && val <= 57) {
			return val - 48;
		}
		if (val >= 65 && val <= 70) {
			return val - 55;
		}
		if (val >= 97 && val <= 102) {
			return val - 87;
		}
		return 0;
	}

	/**
	 * Builds a char from the first four hex digits, shifting the total left four bits before
	 * adding each next digit. For "00e9" the steps give 0, 0, (0+14)<<4 = 224, then 224 + 9 = 233.
	 */
	public static String decodeUnicodeEscape(String hexStr) {
		int charVal = hexDigitValue(hexStr.charAt(0)) << 4;
		charVal = (charVal + hexDigitValue(hexStr.charAt(1))) << 4;
		charVal = (charVal + hexDigitValue(hexStr.charAt(2))) << 4;
		charVal += hexDigitValue(hexStr.charAt(3));
		return String.valueOf((char)charVal);
	}

	/**
	 * Returns s itself when it has no backslash. Otherwise it copies the text between escapes and
	 * appends what each escape stands for. The 'u' case skips four extra characters for its hex
	 * digits. A backslash followed by any other character is dropped together with that character.
	 */
	public static String unescape(String s) {
		int idx = s.indexOf("\\", 0);
		if (idx != -1) {
			int prevIdx = 0;
			StringListBuilder sb = new StringListBuilder().withCapacity(s.length());
			while (idx != -1) {
				sb.append(StringUtils.substringRange(s, prevIdx, idx));
				char c = s.charAt(idx + 1);
				if (c == 'n') {
					sb.append("\n");
				} else if (c == '\"') {
					sb.append("\"");
				} else if (c == 't') {
					sb.append("\t");
				} else if (c == '\\') {
					sb.append("\\");
				} else if (c == '/') {
					sb.append("/");
				} else if (c == 'r') {
					sb.append("\r");
				} else if (c == 'f') {
					sb.append(String.valueOf('\f'));
				} else if (c == 'b') {
					sb.append(String.valueOf('\b'));
				} else if (c == 'u') {
					String hex = StringUtils.substringRange(s, idx + 2, idx + 6);
					String decoded = decodeUnicodeEscape(hex);
					sb.append(decoded);
					idx += 4;
				}
				// Steps past the backslash and its letter, so the next search starts after this
				// escape.
				idx += 2;
				prevIdx = idx;
				idx = s.indexOf("\\", idx);
			}
			// Appends whatever text follows the last escape.
			if (prevIdx < s.length()) {
				String remaining = StringUtils.substringFrom(s, prevIdx);
				sb.append(remaining);
			}
			s = sb.join();
		}
		return s;
	}

	/**
	 * Token kinds 1 and 3 open a nested object or array. Kind 10 becomes a string, 11 and 12
	 * numbers, 13 an int, 7 and 8 true and false, and 9 null. Any other kind is wrapped as a
	 * JsonToken.
	 */
	public static JsonNode parseValue(JsonReader src) {
		JsonToken2 tok = src.nextToken();
		int tokType = tok.type;
		if (tokType == 1) {
			return parseObject(src);
		}
		if (tokType == 3) {
			return parseArray(src);
		}
		if (tokType == 10) {
			// isRaw is false, so the string's escapes are decoded here.
			return new JsonString().setString(StringUtils.cast(TextHolder.class, tok.value).getText(), false);
		}
		if (tokType == 11) {
			return new JsonNumber().setFloat(StringUtils.cast(JsonBoolValue.class, tok.value).getValue());
		}
		if (tokType == 12) {
			// The number is kept as text, and JsonNumber parses it on first read.
			return new JsonNumber().setText(StringUtils.cast(TextHolder.class, tok.value).getText());
		}
		if (tokType == 13) {
			return new JsonInt().setInt(StringUtils.cast(IntBox.class, tok.value).getValue());
		}
		if (tokType == 7) {
			return new JsonBoolean().reset(true);
		}
		if (tokType == 8) {
			return new JsonBoolean().reset(false);
		}
		if (tokType == 9) {
			return new JsonNull().setNull();
		}
		return new JsonToken().setToken(tok);
	}

	public static JsonNode parse(String src) {
		JsonReader jsonSrc = new JsonReader().init(src, false);
		JsonNode root = parseValue(jsonSrc);
		if (root == null) {
			return new JsonError().init("Unknown JSON error.", jsonSrc.section(20, 20));
		}
		// An error from anywhere in the tree is logged once here and returned as the result.
		if (root.type == -1) {
			StringUtils.logMessage(root.toJsonText());
			return root;
		}
		if (root.type == 1 || root.type == 2) {
			return root;
		}
		return new JsonError().init("JSON Document malformed. Root node is not an object or an array", jsonSrc.section(20, 20));
	}
};
