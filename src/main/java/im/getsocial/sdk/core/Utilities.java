/*
 * Static helpers for hex digests of text, reading a whole stream into bytes and writing text to a
 * stream in chunks. They also convert between flat JSON objects and string maps. Both stream
 * helpers close the stream they are given, even when an I/O error is thrown.
 */
package im.getsocial.sdk.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hashing, stream and JSON helpers shared by the SDK.
 */
public class Utilities {

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    public static String md5(String text) {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into a value from 0 to 255, so -1 becomes "ff".
                // Each byte gives two characters, 40 in all for SHA-1 and 32 for MD5.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A missing digest algorithm surfaces as an unchecked exception rather than a null
            // result.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        try {
            // Reads until the stream reports its end with -1; an empty stream gives an empty
            // array.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        return out.toByteArray();
    }

    public static void writeStream(OutputStream outputStream, String text, int bufferSize) throws IOException {
        byte[] bytes = text.getBytes();
        try {
            // bufferSize must be positive, since the offset advances by it. For 10 bytes and a
            // size of 4, the writes are 4, 4 and 2 bytes.
            for (int offset = 0; offset < bytes.length; offset += bufferSize) {
                outputStream.write(bytes, offset, Math.min(bufferSize, bytes.length - offset));
            }
        } finally {
            outputStream.close();
        }
    }

    /**
     * String members are kept as their text; other members as their JSON form.
     */
    public static Map<String, String> jsonObjectToMap(JsonObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        // A null object gives an empty map.
        if (jsonObject != null) {
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives become their text, so 5 gives "5". Objects, arrays and JSON null keep
                // their JSON form, such as {"x":1} or "null".
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }

    public static JsonObject mapToJsonObject(Map<String, String> map) {
        JsonObject jsonObject = new JsonObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // Every value is added as a string property, so "5" stays the string "5" in the
                // JSON.
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
        }
        return jsonObject;
    }
}
