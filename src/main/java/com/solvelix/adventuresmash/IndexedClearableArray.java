/*
 * List of TipEntry with get, add, size and clear; clear overwrites used slots with nil and sets
 * len to 0, keeping the allocated capacity for reuse.
 */
package com.solvelix.adventuresmash;

class IndexedClearableArray {
	static TipEntry nil;
	TipEntry[] items;
	int len;

	public final IndexedClearableArray self() {
		return this;
	}

	public final TipEntry get(int i) {
		return this.items[i];
	}

	public final void add(TipEntry o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// Capacity grows 0, 10, 30, 70 as adds fill it.
			this.items = (TipEntry[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, TipEntry.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final void clear() {
		int i = 0;
		while (i < this.len) {
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	public final int size() {
		return this.len;
	}

	IndexedClearableArray() {
		this.items = new TipEntry[0];
		this.len = 0;
	}
}
