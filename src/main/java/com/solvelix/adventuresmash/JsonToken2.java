/*
 * Carries one JSON token as an integer type and a value object. All of the of* factories reuse one
 * shared instance, wrapping ints in IntBox and text in TextHolder. valueText unwraps the value
 * according to the type, and describe uses it for display.
 */
package com.solvelix.adventuresmash;

class JsonToken2 {
    int type = 0;

    Object value = null;

    public final JsonToken2 setTypeAndValue(int type, Object value) {

        this.type = type;

        this.value = value;

        return this;
    }

    /**
     * Shared token that the of* factories overwrite and return, so each call replaces the previous
     * result.
     */
    static JsonToken2 shared = new JsonToken2();

    public static JsonToken2 ofInt(int type, int value) {

        JsonToken2.shared.type = type;

        JsonToken2.shared.value = new IntBox().setValue(value);

        return JsonToken2.shared;
    }

    public static JsonToken2 ofString(int type, String value) {

        JsonToken2.shared.type = type;

        JsonToken2.shared.value = new TextHolder().setText(value);

        return JsonToken2.shared;
    }

    public static JsonToken2 ofObject(int type, Object value) {

        JsonToken2.shared.type = type;

        JsonToken2.shared.value = value;

        return JsonToken2.shared;
    }

    /**
     * Type 11 is read as a JsonBoolValue, 13 as an IntBox, and 9 gives "NULL". Any other type with
     * a value is read as TextHolder text, so an error token of type -1 with a null value shows
     * "Null value".
     */
    public final String valueText() {

        String result = null;

        if (type == 11) {

            result = "" + StringUtils.cast(JsonBoolValue.class, value).toText();

        } else if (type == 13) {

            result = "" + StringUtils.cast(IntBox.class, value).toText();

        } else if (type == 9) {

            result = "NULL";

        } else if (value != null) {

            result = StringUtils.cast(TextHolder.class, value).getText();

        } else {

            result = "Null value";
        }

        return result;
    }

    public final String describe() {

        return "JSONToken - type: " + String.valueOf(type) + ", value: " + valueText();
    }

}
