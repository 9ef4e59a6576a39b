/*
 * List of Piece compared by reference, offering contains, indexed get, removeAt, clear, add and
 * isEmpty; toList passes this array to a new TileIterator's init.
 */
package com.solvelix.adventuresmash;

class SearchableArray {
	static Piece nil;
	Piece[] items;
	int len;

	public final SearchableArray self() {
		return this;
	}

	public final Piece get(int i) {
		return this.items[i];
	}

	/**
	 * Linear scan of indices 0 to len-1 using ==, so an equal but distinct Piece is not found; an
	 * empty array gives false.
	 */
	public final boolean contains(Piece o) {
		int i = 0;
		boolean found = false;
		while (true) {
			if (i >= this.len) {
				break;
			} else if (this.sameElement(this.items[i], o)) {
				found = true;
				break;
			} else {
				i += 1;
			}
		}
		return found;
	}

	public final boolean sameElement(Piece a, Piece b) {
		return a == b;
	}

	public final void clear() {
		int i = 0;
		while (i < this.len) {
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	/**
	 * Precondition 0 <= i < size(); later pieces shift down one, keeping order, and the freed last
	 * slot is set to nil.
	 */
	public final void removeAt(int i) {
		while (i < this.len - 1) {
			this.items[i] = this.items[(i + 1)];
			i += 1;
		}
		this.len -= 1;
		this.items[this.len] = nil;
	}

	public final void add(Piece o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// Grows to len*2+10 when full: 0 becomes 10, 10 becomes 30.
			this.items = (Piece[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, Piece.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final TileIterator toList() {
		return new TileIterator().init(this);
	}

	public final int size() {
		return this.len;
	}

	public final boolean isEmpty() {
		return this.len == 0;
	}

	SearchableArray() {
		this.items = new Piece[0];
		this.len = 0;
	}
}
