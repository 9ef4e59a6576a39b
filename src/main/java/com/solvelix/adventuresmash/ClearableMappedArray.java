/*
 * Growable list of ElementView with append, clear and size but no indexed read; toMap passes this
 * array to a new ElementViewIterator's init.
 */
package com.solvelix.adventuresmash;

class ClearableMappedArray {
	static ElementView nil;
	ElementView[] items;
	int len;

	public final ClearableMappedArray self() {
		return this;
	}

	public final void add(ElementView o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// Grows to len*2+10 when full: 0 becomes 10, 10 becomes 30.
			this.items = (ElementView[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, ElementView.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final void clear() {
		int i = 0;
		while (i < this.len) {
			// Clearing keeps the allocated capacity; only the count and slot contents are reset.
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	public final ElementViewIterator toMap() {
		return new ElementViewIterator().init(this);
	}

	public final int size() {
		return this.len;
	}

	ClearableMappedArray() {
		this.items = new ElementView[0];
		this.len = 0;
	}
}
