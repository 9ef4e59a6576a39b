/*
 * Objects implementing this turn themselves into a JSON string and load from a JsonObject.
 */
package im.getsocial.sdk.core.util;

import com.google.gson.JsonObject;

public interface SerializableToJson {

    String serialize();

    void deserialize(JsonObject json);

    void onSerialize(JsonObject json);

    void onDeserialize(JsonObject json);
}
