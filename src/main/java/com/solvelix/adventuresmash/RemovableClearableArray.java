/*
 * List of MapEntity compared by reference, with append, size, clear and an in-place removeAll;
 * toList passes this array to a new ControlIterator's init.
 */
package com.solvelix.adventuresmash;

class RemovableClearableArray {
	static MapEntity nil;
	MapEntity[] items;
	int len;

	public final RemovableClearableArray self() {
		return this;
	}

	// Removes every occurrence of o, compacting the remaining elements in place.
	public final void removeAll(MapEntity o) {
		// e keeps the starting length so the trailing slots can be cleared after compaction.
		int e = this.len;
		int i = 0;
		while (i < this.len) {
			if (!this.sameElement(this.items[i], o)) {
				i += 1;
			} else {
				int cur = i + 1;
				while (cur < this.len && this.sameElement(this.items[cur], o)) {
					cur += 1;
				}
				int into = i;
				while (cur < this.len) {
					this.items[into] = this.items[cur];
					into += 1;
					cur += 1;
				}
				// cur - into is the number of matches just skipped; with [X,X,A] and o=X, cur is 3
				// and into 1 after copying A, so len falls from 3 to 1.
				this.len -= cur - into;
				// The element moved into i closed the run, so it is not o and need not be
				// rechecked.
				i += 1;
			}
		}
		// Clear the slots freed at the end.
		int i2 = this.len;
		int oldLen = e;
		for (e = i2; e < oldLen; e += 1) {
			this.items[e] = nil;
		}
	}

	public final boolean sameElement(MapEntity a, MapEntity b) {
		return a == b;
	}

	public final ControlIterator toList() {
		return new ControlIterator().init(this);
	}

	public final void add(MapEntity o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (MapEntity[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, MapEntity.class);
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

	RemovableClearableArray() {
		this.items = new MapEntity[0];
		this.len = 0;
	}
}
