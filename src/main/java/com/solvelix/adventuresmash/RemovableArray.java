/*
 * List of MapLevelNode compared by reference, with append, size and an in-place removeAll; toList
 * passes this array to a new ComponentIterator's init.
 */
package com.solvelix.adventuresmash;

class RemovableArray {
	static MapLevelNode nil;
	MapLevelNode[] items;
	int len;

	public final RemovableArray self() {
		return this;
	}

	// Removes every occurrence of o, compacting the remaining elements in place.
	public final void removeAll(MapLevelNode o) {
		int e = this.len;
		int i = 0;
		while (i < this.len) {
			if (!this.sameElement(this.items[i], o)) {
				i += 1;
			} else {
				// Skips the whole run of matches, then slides the rest left over it; e.g.
				// [A,X,X,B,X,C] with o=X: the run at 1-2 shifts B,X,C down and len drops from 6 to
				// 4, then the X now at 2 is removed, giving [A,B,C].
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

	public final boolean sameElement(MapLevelNode a, MapLevelNode b) {
		return a == b;
	}

	public final ComponentIterator toList() {
		return new ComponentIterator().init(this);
	}

	public final void add(MapLevelNode o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (MapLevelNode[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, MapLevelNode.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	RemovableArray() {
		this.items = new MapLevelNode[0];
		this.len = 0;
	}
}
