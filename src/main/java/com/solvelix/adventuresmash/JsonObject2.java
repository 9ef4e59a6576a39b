package com.solvelix.adventuresmash;

class JsonObject2 extends JsonNode {
	SortedStringRegistryB map = new SortedStringRegistryB().reset();

	public final JsonObject2 reset() {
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

	/**
	 * The default is returned only when the key is absent; for a present key, the value's own
	 * conversion or fallback applies.
	 */
	public final String getString(String key, String def) {
		JsonNode entry = this.map.get(key);
		// A string entry yields its unescaped value without quotes.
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

	public final MapEntryView entries() {
		return this.map.entryView();
	}

	@Override
	public final String toJsonText() {
		// Reserves five appends per entry (opening quote, label, closing quote with colon, value,
		// comma) plus a few spare.
		StringListBuilder sb = new StringListBuilder().withCapacity((this.map.size()*5)+5);
		boolean first = true;
		sb.append("{");
		EntryQueue items = this.map.entryQueue();
		while (items.hasHead()) {
			LabelNode entry = items.pop();
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append("\"");
			// The label is written between quotes exactly as stored, without escaping.
			sb.append(entry.getLabel());
			sb.append("\":");
			sb.append(entry.getValue().toJsonText());
		}
		sb.append("}");
		return sb.join();
	}
}
