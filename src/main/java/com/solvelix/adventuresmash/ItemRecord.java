/*
 * Holds one item's id, name and count, starting at -1, empty and 0; the setters always return 0
 * and store any value as given, without checks.
 */
package com.solvelix.adventuresmash;

class ItemRecord {
	int itemId = -1;
	String itemName = "";
	int itemCount = 0;

	public final ItemRecord getSelf() {
		return this;
	}

	public final int setItemId(int value) {
		this.itemId = value;
		return 0;
	}

	public final int setItemName(String value) {
		this.itemName = value;
		return 0;
	}

	public final int setItemCount(int value) {
		this.itemCount = value;
		return 0;
	}

	public final int getItemId() {
		return this.itemId;
	}

	public final String getItemName() {
		return this.itemName;
	}

	public final int getItemCount() {
		return this.itemCount;
	}
}
