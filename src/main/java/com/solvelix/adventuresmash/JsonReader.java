/*
 * Turns JSON text into tokens, one per nextToken call, after a single init. current holds the
 * character just consumed, and pos points one past it. advance sets current to 0 at the end of the
 * text, and 0 serves as the end marker throughout. nextToken skips whitespace and comments,
 * classifies current into a type code, and leaves current on the character after the token.
 */
package com.solvelix.adventuresmash;

class JsonReader {
    boolean strict = false;

    String text = "";

    int pos = 0;

    int current = 0;

    public final int advance() {

        int result;

        if (pos >= text.length()) {

            current = 0;

            result = current;

        } else {

            current = text.charAt(pos);

            pos += 1;

            result = current;
        }

        return result;
    }

    /**
     * Must run before any other call, since it loads the first character into current.
     */
    public final JsonReader init(String content, boolean strict) {

        this.strict = strict;

        text = content;

        advance();

        return this;
    }

    /**
     * Skips characters with codes 1 to 32 and returns the count, taken as the change in pos.
     */
    public final int skipWhitespace() {

        int count = pos;

        while (current <= 32 && current != 0) {

            advance();
        }

        return pos - count;
    }

    public final String section(int before, int after) {

        return "Section: " + StringUtils.substringRange(text, MathUtil.max(pos - before, 0), MathUtil.min(pos + after, text.length()));
    }

    /**
     * Strict mode returns at once. Otherwise it logs the position, the message and 20 characters
     * on either side, then moves pos to the end so the next advance yields 0.
     */
    public final void error(String message) {

        if (strict) {

            return;
        }

        StringUtils.logMessage("JSON parse error at index: " + String.valueOf(pos));

        StringUtils.logMessage(message);

        StringUtils.logMessage(section(20, 20));

        pos = text.length();
    }

    /**
     * Skips one line comment, which ends at CR, LF or the end of the text, or one block comment.
     * The last advance steps past the newline or the closing slash. Returns 0 when current is not
     * a slash.
     */
    public final int skipComment() {

        int count = pos;

        if (current == 47) {

            advance();

            if (current == 47) {

                while (!(current == 13 || (current == 10 || current == 0))) {

                    advance();
                }

            } else if (current == 42) {

                scan:
                while (true) {

                    advance();

                    while (current == 42) {

                        advance();

                        if (current == 47) {

                            break scan;
                        }
                    }

                    if (current == 0) {

                        error("Unterminated comment");

                        break;

                    }
                }

            } else {

                error("Unrecognised comment opening");
            }

            advance();
        }

        return pos - count;
    }

    /**
     * Repeats until a pass consumes nothing, so any mix of whitespace and comments is skipped.
     */
    public final void skipIgnorable() {

        int count = 0;

        do {
            count = skipWhitespace() + skipComment();

        } while (!(count == 0));
    }

    /**
     * An odd run of backslashes before index escapes the quote. Two backslashes give an even
     * count, so that quote closes the string.
     */
    private boolean isEscaped(int index) {

        int count = 0;

        while (index - 1 - count >= 0 && text.charAt(index - 1 - count) == '\\') {

            count += 1;
        }

        return count % 2 == 1;
    }

    public final boolean isDigit(int code) {

        return code >= 48 && code <= 58;
    }

    public final int parseInt(String value) {

        return Integer.parseInt(value.trim());
    }

    public final JsonToken2 readNumber(int first) {

        // Scanning stops at a space, comma, closing brace or bracket, which stays as current
        // because nextToken returns early. For "12," the text is "12" and becomes an int token.
        // "1.5", or a value past int range, stays text as type 12.
        int startPosition = pos - 1;

        while (!(current == 32 || (current == 44 || (current == 125 || (current == 93 || current == 0))))) {

            advance();
        }

        JsonToken2 result = null;

        if (current == 0) {

            error("Unterminated Number");

            result = JsonToken2.ofObject(-1, null);

        } else {

            String number = StringUtils.substringRange(text, startPosition, pos - 1);

            if (number.indexOf(".", 0) == -1 && (number.indexOf("e", 0) == -1 && number.indexOf("E", 0) == -1)) {

                // Widget without a dot or exponent that fits an int becomes an IntBox token;
                // anything else stays text as type 12.
                try {

                    result = JsonToken2.ofInt(13, parseInt(number));

                } catch (NumberFormatException e) {

                    result = JsonToken2.ofString(12, number);
                }

            } else {

                result = JsonToken2.ofString(12, number);
            }
        }

        return result;
    }

    /**
     * Codes: 0 comma, 1 and 2 braces, 3 and 4 brackets, 6 colon, 7 true, 8 false, 9 null, 10
     * string, 12 and 13 numbers, -1 error. The result is the shared token, which the next call
     * overwrites.
     */
    public final JsonToken2 nextToken() {

        JsonToken2 result = null;

        skipIgnorable();

        if (current == 123) {

            result = JsonToken2.ofString(1, "{");

        } else if (current == 125) {

            result = JsonToken2.ofString(2, "}");

        } else if (current == 91) {

            result = JsonToken2.ofString(3, "[");

        } else if (current == 93) {

            result = JsonToken2.ofString(4, "]");

        } else if (current == 44) {

            result = JsonToken2.ofString(0, ",");

        } else if (current == 58) {

            result = JsonToken2.ofString(6, ":");

        } else if (current == 116) {

            // Only the letters after the consumed t are compared; pos then skips past them.
            if (StringUtils.substringRange(text, pos, pos + 3).compareTo("rue") == 0) {

                pos += 3;

                result = JsonToken2.ofString(7, "true");
            }

        } else if (current == 102) {

            if (StringUtils.substringRange(text, pos, pos + 4).compareTo("alse") == 0) {

                pos += 4;

                result = JsonToken2.ofString(8, "false");
            }

        } else if (current == 110) {

            if (StringUtils.substringRange(text, pos, pos + 3).compareTo("ull") == 0) {

                pos += 3;

                result = JsonToken2.ofString(9, "null");
            }

        } else if (current == 34) {

            int stringStart = pos;

            int stringEnd = text.indexOf("\"", pos);

            // skip quotes escaped with a backslash
            while (stringEnd != -1 && isEscaped(stringEnd)) {

                stringEnd += 1;

                stringEnd = text.indexOf("\"", stringEnd);
            }

            if (stringEnd == -1) {

                error("Unterminated string");

                return JsonToken2.ofObject(-1, null);
            }

            // Escape sequences are kept as written.
            result = JsonToken2.ofString(10, StringUtils.substringRange(text, stringStart, stringEnd));

            pos = stringEnd + 1;

        } else if (current == 45 || isDigit(current)) {

            result = readNumber(current);

            return result;

        } else if (current == 0) {

            result = null;
        }

        // Unmatched literals, unlisted characters and the end of input (current 0) all end here as
        // type -1.
        if (result == null) {

            error("Unknown token, char: " + String.valueOf((char) current));

            result = JsonToken2.ofObject(-1, null);

        } else {

            advance();
        }

        return result;
    }

}
