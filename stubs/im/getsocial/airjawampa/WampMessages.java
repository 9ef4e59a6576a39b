/* Stand-in for the airjawampa WAMP client (a fork of jawampa) that the GetSocial SDK carries: called members only. */
package im.getsocial.airjawampa;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A WAMP message is kept as its JSON array: the type code first, then the fields of that type.
 */
public class WampMessages {

    public static final int HELLO = 1, WELCOME = 2, ABORT = 3, GOODBYE = 6, ERROR = 8, PUBLISH = 16, PUBLISHED = 17,
            SUBSCRIBE = 32, SUBSCRIBED = 33, UNSUBSCRIBE = 34, UNSUBSCRIBED = 35, EVENT = 36, CALL = 48, RESULT = 50,
            REGISTER = 64, REGISTERED = 65, INVOCATION = 68, YIELD = 70;

    public static class WampMessage {
        private final JsonArray fields;

        public WampMessage(Object... values) {
            fields = new JsonArray();
            for (Object value : values) {
                if (value instanceof JsonElement) {
                    fields.add((JsonElement) value);
                } else if (value instanceof Number) {
                    fields.add((Number) value);
                } else {
                    fields.add((String) value);
                }
            }
        }

        private WampMessage(JsonArray fields) {
            this.fields = fields;
        }

        /**
         * Only the type code is checked here, where jawampa also checks the fields each message
         * type needs.
         */
        public static WampMessage fromObjectArray(JsonArray array) throws WampError {
            if (array == null || array.size() == 0 || !array.get(0).isJsonPrimitive()
                    || !array.get(0).getAsJsonPrimitive().isNumber()) {
                throw new WampError("Not a WAMP message: " + array);
            }
            return new WampMessage(array);
        }

        /**
         * The gson argument is ignored and the held array itself is returned, where jawampa's
         * messages build a new array on each call.
         */
        public JsonArray toObjectArray(Gson gson) {
            return fields;
        }

        public int type() {
            return fields.get(0).getAsInt();
        }

        public JsonElement field(int index) {
            return index < fields.size() ? fields.get(index) : null;
        }

        public long id(int index) {
            return fields.get(index).getAsLong();
        }

        public JsonObject keywordArguments(int index) {
            JsonElement element = field(index);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }
    }
}
