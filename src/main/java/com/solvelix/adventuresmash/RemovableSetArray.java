/*
 * List of MapMarker compared by reference, with append, size, clear and an in-place removeAll;
 * toSet passes this array to a new OverlayIterator's init.
 */
package com.solvelix.adventuresmash;

class RemovableSetArray {
	static MapMarker nil;
	MapMarker[] items;
	int len;

	public final RemovableSetArray self() {
		return this;
	}

	// Removes every occurrence of o, compacting the remaining elements in place.
	public final void removeAll(MapMarker o) {
		int e = this.len;
		int i = 0;
		while (i < this.len) {
			if (!this.sameElement(this.items[i], o)) {
				i += 1;
			} else {
				// Matches at the end need no copy: for [A,X,X] and o=X, cur reaches 3, into stays
				// 1, and len drops by 2 to 1.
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
				this.len -= cur - into;
				// The element now at i ended the run, so it is not o and need not be rechecked.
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

	public final boolean sameElement(MapMarker a, MapMarker b) {
		return a == b;
	}

	public final OverlayIterator toSet() {
		return new OverlayIterator().init(this);
	}

	public final void add(MapMarker o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (MapMarker[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, MapMarker.class);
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
			// Keeps the allocated capacity; only slot contents and the count are reset.
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	RemovableSetArray() {
		this.items = new MapMarker[0];
		this.len = 0;
	}
}
