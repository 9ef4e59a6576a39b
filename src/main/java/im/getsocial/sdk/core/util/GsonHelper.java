/*
 * Wraps Gson parsing and tolerant value access for the SDK's JSON handling. All callers share one
 * JsonParser and one Gson built with HTML escaping disabled. The parse methods turn Gson's runtime
 * exceptions into the checked ParsingException. The as* and opt* readers return a caller-given
 * default, rather than throwing, when an element is missing, JSON null or of the wrong kind. The
 * put* and create* methods build JsonObjects and skip null input.
 */
package im.getsocial.sdk.core.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import im.getsocial.sdk.core.resource.ParsingException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Map;

public class GsonHelper {
    private static final JsonParser gsonParser = new JsonParser();

    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Otherwise Gson writes characters such as '<', '>' and '&' as Unicode escape sequences.
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static JsonParser getGsonParser() {
        return gsonParser;
    }

    public static JsonObject parseInputStreamToJsonObject(InputStream inputStream) {
        // A null stream returns null; any read or parse failure is logged and also returns null.
        if (inputStream != null) {

            final BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));

            final StringBuilder readStr = new StringBuilder();
            String line;

            try {
                while ((line = bReader.readLine()) != null) {
                    // readLine strips line terminators, so each line is rejoined with a newline.
                    readStr.append(line).append('\n');
                }

                return GsonHelper.parseToJsonObject(readStr.toString());
            } catch (Exception e) {
                Log.e(e, e.getMessage());
            } finally {
                // Reader and stream are both closed whether parsing succeeded or not.
                try {
                    bReader.close();
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(e, e.getMessage());
                }
            }
        }
        return null;
    }

    public static JsonElement parse(String jsonStr) throws ParsingException {
        try {
            return getGsonParser().parse(jsonStr);
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    public static JsonObject parseToJsonObject(String jsonStr) throws ParsingException {
        try {
            // getAsJsonObject throws IllegalStateException when the top level is not an object,
            // for example an array, so that case also becomes a ParsingException.
            return getGsonParser().parse(jsonStr).getAsJsonObject();
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    public static JsonArray parseToJsonArray(String jsonStr) throws ParsingException {
        try {
            return getGsonParser().parse(jsonStr).getAsJsonArray();
        } catch (IllegalStateException | JsonSyntaxException e) {
            throw new ParsingException(e);
        }
    }

    public static boolean canConvertToInt(JsonElement value) {
        // Any exception, including one from a null element, counts as not convertible; a string
        // primitive such as "12" passes because Gson parses numeric strings.
        try {
            value.getAsInt();

            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static boolean canConvertToLong(JsonElement value) {
        try {
            value.getAsLong();

            return true;
        } catch (Exception ignore) {
        }

        return false;
    }

    public static boolean isJsonArray(Object value) {
        // A null or JsonNull element, and any non-array value, gives false.
        return value instanceof JsonElement && !isNull((JsonElement)value) && ((JsonElement)value).isJsonArray();
    }

    public static boolean isJsonObject(Object value) {
        return value instanceof JsonElement && !isNull((JsonElement)value) && ((JsonElement)value).isJsonObject();
    }

    public static boolean isTextual(JsonElement element) {
        return !isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString();
    }

    public static boolean asBoolean(JsonElement element, boolean defaultValue) {
        return (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isBoolean()) ? element.getAsBoolean() : defaultValue;
    }

    public static long asLong(JsonElement element, long defaultValue) {
        // Unlike asInt, this also accepts string primitives that parse as a long, so "42" gives
        // 42.
        return (!isNull(element) && element.isJsonPrimitive() && canConvertToLong(element)) ? element.getAsLong() : defaultValue;
    }

    public static String asString(JsonElement element, String defaultValue) {
        // Only string primitives count: the number 5 or the boolean true returns defaultValue.
        return (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) ? element.getAsString() : defaultValue;
    }

    public static JsonObject asJsonObject(JsonElement element, JsonObject defaultValue) {
        return (!isNull(element) && element.isJsonObject()) ? element.getAsJsonObject() : defaultValue;
    }

    public static JsonArray asJsonArray(JsonElement element, JsonArray defaultValue) {
        return (!isNull(element) && element.isJsonArray()) ? element.getAsJsonArray() : defaultValue;
    }

    public static int asInt(JsonElement element, int defaultValue) {
        // Only number primitives count, and intValue truncates fractions, so 3.9 gives 3 while the
        // string "3" gives defaultValue.
        return (!isNull(element) && element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) ? element.getAsJsonPrimitive().getAsNumber().intValue()
                : defaultValue;
    }

    public static boolean isNull(JsonElement jsonElement) {
        return (jsonElement == null || jsonElement.isJsonNull());
    }

    public static void putOptProperty(JsonObject jsonObject, String name, String value) {
        // A null name or value leaves the object untouched rather than removing the property.
        if (name != null && value != null) {
            jsonObject.addProperty(name, value);
        }
    }

    public static int optInt(JsonObject jsonObject, String name, int defaultValue) {
        int returnValue = defaultValue;
        if (jsonObject != null) {
            // A missing key makes get return null, which canConvertToInt rejects, so defaultValue
            // is kept.
            JsonElement element = jsonObject.get(name);
            if (canConvertToInt(element)) {
                returnValue = element.getAsInt();
            }
        }
        return returnValue;
    }

    public static JsonArray createJsonArrayFromCollection(Collection<String> collection) {
        JsonArray jsonArray = new JsonArray();

        for (String str : collection) {
            jsonArray.add(str);
        }

        return jsonArray;
    }

    public static void putObject(JsonObject jsonObject, String name, Object value) {
        if (jsonObject != null) {
            // A null value removes the key; every later instanceof check then fails, so nothing is
            // added.
            if (value == null) {
                jsonObject.remove(name);
            }
            // At most one branch matches; any other type, such as a Float or a Map, leaves the
            // object unchanged.
            if (value instanceof JsonObject) {
                jsonObject.add(name, (JsonObject) value);
            }
            if (value instanceof JsonArray) {
                jsonObject.add(name, (JsonArray) value);
            }
            if (value instanceof String) {
                jsonObject.addProperty(name, (String) value);
            }
            if (value instanceof Boolean) {
                jsonObject.addProperty(name, (Boolean) value);
            }
            if (value instanceof Integer) {
                jsonObject.addProperty(name, (Integer) value);
            }
            if (value instanceof Long) {
                jsonObject.addProperty(name, (Long) value);
            }
            if (value instanceof Double) {
                jsonObject.addProperty(name, (Double) value);
            }
            if (value instanceof JsonNull) {
                jsonObject.add(name, JsonNull.INSTANCE);
            }
        }
    }

    public static <T> JsonObject createJsonObjectFromGenericMap(Map<String, T> map) {
        JsonObject jsonObject = new JsonObject();

        for (Map.Entry<String, T> entry : map.entrySet()) {
            // Entries with null values are left out of the result.
            putObject(jsonObject, entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }

    public static String getLocalisableString(JsonObject jsonObject, String key, String prepend) {
        final JsonElement element = jsonObject.get(key);
        // Objects and arrays come back as JSON text, which Localisation.getLocalisedString can
        // parse. Strings are returned as they are, and anything else, including a missing key,
        // returns prepend.
        if (isJsonObject(element) || isJsonArray(element)) {
            return element.toString();
        } else {
            return asString(element, prepend);
        }
    }
}
