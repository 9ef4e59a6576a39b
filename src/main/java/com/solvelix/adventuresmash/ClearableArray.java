/*
 * Growable list of PopupBuilder: add appends and enlarges the backing array when it is full, and
 * clear overwrites each used slot with nil and resets len to 0.
 */
package com.solvelix.adventuresmash;

class ClearableArray {
	static PopupBuilder nil;
	PopupBuilder[] items;
	int len;

	public final ClearableArray self() {
		return this;
	}

	public final PopupBuilder get(int i) {
		return this.items[i];
	}

	public final void add(PopupBuilder o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// Capacity grows 0, 10, 30, 70; the added 10 is what lets an empty array grow at all.
			this.items = (PopupBuilder[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, PopupBuilder.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	public final void clear() {
		int i = 0;
		while (i < this.len) {
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	ClearableArray() {
		this.items = new PopupBuilder[0];
		this.len = 0;
	}
}
