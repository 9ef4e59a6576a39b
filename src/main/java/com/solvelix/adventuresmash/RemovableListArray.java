/*
 * List of BoardTile compared by reference, with append, size, clear and an in-place removeAll;
 * toList passes this array to a new SpriteIterator's init.
 */
package com.solvelix.adventuresmash;

class RemovableListArray {
	static BoardTile nil;
	BoardTile[] items;
	int len;

	public final RemovableListArray self() {
		return this;
	}

	// Removes every occurrence of o, compacting the remaining elements in place.
	public final void removeAll(BoardTile o) {
		int e = this.len;
		int i = 0;
		while (i < this.len) {
			if (!this.sameElement(this.items[i], o)) {
				i += 1;
			} else {
				// A run of consecutive matches is skipped in one step before the tail is slid left
				// over it, so adjacent duplicates cost one shift.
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
				// For [A,X,B] and o=X, cur starts at 2, B is copied to index 1, into ends at 2 and
				// cur at 3, so len drops by 1 to 2.
				this.len -= cur - into;
				// The element now at i ended the run, so it is not o.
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

	public final boolean sameElement(BoardTile a, BoardTile b) {
		return a == b;
	}

	public final SpriteIterator toList() {
		return new SpriteIterator().init(this);
	}

	public final void add(BoardTile o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (BoardTile[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, BoardTile.class);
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

	RemovableListArray() {
		this.items = new BoardTile[0];
		this.len = 0;
	}
}
