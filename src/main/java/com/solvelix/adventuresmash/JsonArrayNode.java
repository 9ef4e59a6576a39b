package com.solvelix.adventuresmash;

class JsonArrayNode extends JsonNode {
	NodeList items = new NodeList().self();

	public final JsonArrayNode reset() {
		super.self();
		this.type = 2;
		return this;
	}

	public final void add(JsonNode node) {
		this.items.add(node);
	}

	public final NodeIterator iterator() {
		return this.items.iterator();
	}

	@Override
	public final String toJsonText() {
		// Reserves two slots per item (value and comma) plus a few spare; for example, 3 items
		// reserve 11.
		StringListBuilder sb = new StringListBuilder().withCapacity((this.items.size()<<1)+5);
		boolean first = true;
		sb.append("[");
		NodeIterator iter = this.items.iterator();
		while (iter.hasNext()) {
			JsonNode node = iter.next();
			// Commas go only between items, so an empty array renders as "[]".
			if (first) {
				first = false;
			} else {
				sb.append(",");
			}
			sb.append(node.toJsonText());
		}
		sb.append("]");
		return sb.join();
	}
}
