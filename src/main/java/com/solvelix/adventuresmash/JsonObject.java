/*
 * A JSON object node: JsonNode type 1, keeping its key/value pairs in a SortedStringRegistryB. The
 * typed put methods wrap plain values in fresh JsonString, JsonInt, JsonNumber or JsonBoolean
 * nodes, and the typed getters convert whatever node is stored through its asInt, asFloat or
 * asBoolean, falling back to the default only when the key is absent. Serialising walks an entry
 * queue of the map and writes each entry as a quoted label and the value's JSON string.
 */
package com.solvelix.adventuresmash;

class JsonObject extends JsonNode {
	SortedStringRegistryB map = new SortedStringRegistryB().reset();

	public final JsonObject init() {
		super.self();
		this.type = 1;
		return this;
	}

	public final void put(String key, JsonNode value) {
		this.map.put(key, value);
	}

	public final JsonNode get(String key) {
		return this.map.get(key);
	}

	public final JsonNode get(String key, JsonNode def) {
		JsonNode entry = this.map.get(key);
		return entry != null ? entry : def;
	}

	public final boolean has(String key) {
		// Presence is judged by a non-null lookup, so a key stored with a null value counts as
		// missing.
		return this.map.get(key) != null;
	}

	public final int size() {
		return this.map.size();
	}

	/**
	 * Null when the text is not a JSON object; parse errors are logged by JsonParser.
	 */
	public final JsonObject parse(String text) {
		// A fresh tree is returned; the entries of this object are not changed here.
		JsonNode root = JsonParser.parse(text);
		return root.type == 1 ? StringUtils.cast(JsonObject.class, root) : null;
	}

	/**
	 * Takes the entries of the object in the file; stays as it is when the file can't be read or
	 * holds no object.
	 */
	public final JsonObject loadFile(String path) {
		JsonObject root = parse(ResourceReader.read(path));
		if (root != null) {
			// The parsed object's map itself becomes this object's map, so every earlier entry is
			// dropped and the two objects share one map.
			this.map = root.map;
		}
		return this;
	}

	/**
	 * Null when the key is absent or holds another kind of value.
	 */
	public final JsonObject getObject(String key) {
		return StringUtils.cast(JsonObject.class, this.map.get(key));
	}

	public final JsonArray getArray(String key) {
		return StringUtils.cast(JsonArray.class, this.map.get(key));
	}

	public final void put(String key, String value) {
		this.putString(key, value);
	}

	public final void put(String key, int value) {
		this.putInt(key, value);
	}

	public final void putString(String key, String value) {
		this.map.put(key, new JsonString().setString(value, true));
	}

	public final void putInt(String key, int value) {
		this.map.put(key, new JsonInt().setInt(value));
	}

	public final void putFloat(String key, float value) {
		this.map.put(key, new JsonNumber().setFloat(value));
	}

	public final void putBoolean(String key, boolean value) {
		this.map.put(key, new JsonBoolean().reset(value));
	}

	public final void putObject(String key, JsonObject value) {
		this.map.put(key, value);
	}

	public final void putArray(String key, JsonArray value) {
		this.map.put(key, value);
	}

	public final String getString(String key, String def) {
		JsonNode entry = this.map.get(key);
		// The stored node's own text is returned, whatever kind of node it is; the default is used
		// only for an absent key.
		return entry != null ? entry.toJsonText() : def;
	}

	public final int getInt(String key, int def) {
		JsonNode entry = this.map.get(key);
		return entry != null ? entry.asInt() : def;
	}

	public final float getFloat(String key, float def) {
		JsonNode entry = this.map.get(key);
		return entry != null ? entry.asFloat() : def;
	}

	public final boolean getBoolean(String key, boolean def) {
		JsonNode entry = this.map.get(key);
		return entry != null ? entry.asBoolean() : def;
	}

	public final boolean getBool(String key, boolean def) {
		return this.getBoolean(key, def);
	}

	public final MapEntryView entries() {
		return this.map.entryView();
	}

	@Override
	public final String toJsonText() {
		// Each entry appends 5 pieces (comma, quote, label, quote and colon, value) and the braces
		// add 2, so 5n+5 always covers it; with 2 entries 11 pieces fit in 15.
		StringListBuilder sb = new StringListBuilder().withCapacity((this.map.size()*5)+5);
		boolean first = true;
		sb.append("{");
		// Entries are popped off the queue one by one until it is empty, and each is written once.
		LabelNodeQueue items = this.map.entryQueue();
		while (items.hasHead()) {
			LabelNode entry = items.pop();
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append("\"");
			sb.append(entry.getLabel());
			sb.append("\":");
			sb.append(entry.getValue().toJsonString());
		}
		sb.append("}");
		return sb.join();
	}
}
