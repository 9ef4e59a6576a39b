/*
 * A JSON array node: JsonNode type 2, holding its items in add order in a NodeList that every read
 * walks through its iterator.
 */
package com.solvelix.adventuresmash;

class JsonArray extends JsonNode {
	NodeList items = new NodeList().self();

	public final JsonArray init() {
		super.self();
		this.type = 2;
		return this;
	}

	public final void add(JsonNode node) {
		this.items.add(node);
	}

	/**
	 * Each reader starts a new walk over the live list, in the order the items were added.
	 */
	public final NodeIterator iterator() {
		return this.items.iterator();
	}

	/**
	 * Null when the text is not a JSON array; parse errors are logged by JsonParser.
	 */
	public final JsonArray parse(String text) {
		// parse builds a fresh tree and leaves this array's own items untouched; the caller uses
		// the returned array.
		JsonNode root = JsonParser.parse(text);
		return root.type == 2 ? StringUtils.cast(JsonArray.class, root) : null;
	}

	public final int size() {
		return this.items.size();
	}

	public final int length() {
		return this.items.size();
	}

	public final JsonNode[] toArray() {
		return this.items.toArray();
	}

	/**
	 * Items in the order they were added; null when index is out of range.
	 */
	public final JsonNode item(int index) {
		// Lookup is a linear walk, so it costs up to the index's length; a negative index never
		// counts down to 0 and gives null.
		NodeIterator iter = this.items.iterator();
		while (iter.hasNext()) {
			JsonNode node = iter.next();
			if (index == 0) {
				return node;
			}
			index -= 1;
		}
		return null;
	}

	/**
	 * Null when the item is missing or is not an object.
	 */
	public final JsonObject getObject(int index) {
		return StringUtils.cast(JsonObject.class, this.item(index));
	}

	public final JsonObject get(int index) {
		return this.getObject(index);
	}

	public final String getString(int index, String def) {
		JsonNode node = this.item(index);
		return node != null ? node.toJsonText() : def;
	}

	public final int getInt(int index, int def) {
		JsonNode node = this.item(index);
		return node != null ? node.asInt() : def;
	}

	public final void addObject(JsonObject obj) {
		this.items.add(obj);
	}

	public final void addString(String value) {
		this.items.add(new JsonString().setString(value, true));
	}

	public final void addInt(int value) {
		this.items.add(new JsonInt().setInt(value));
	}

	@Override
	public final String toJsonText() {
		// An array of n items appends 2n+1 pieces (brackets, items, n-1 commas), so 2n+5 always
		// leaves room; for 3 items that is 7 of 11.
		StringListBuilder sb = new StringListBuilder().withCapacity((this.items.size()<<1)+5);
		boolean first = true;
		sb.append("[");
		NodeIterator iter = this.items.iterator();
		while (iter.hasNext()) {
			JsonNode node = iter.next();
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(node.toJsonString());
		}
		sb.append("]");
		return sb.join();
	}
}
