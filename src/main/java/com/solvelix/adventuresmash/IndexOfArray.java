/*
 * List of Messenger compared by reference: remove finds the first match with indexOf and deletes
 * it with removeAt, which shifts later elements left; toList passes this array to a new
 * MoveEffectIterator's init.
 */
package com.solvelix.adventuresmash;

class IndexOfArray {
	static Messenger nil;
	Messenger[] items;
	int len;

	// Returns the index of o at or after i, or -1 if it is absent.
	public final int indexOf(Messenger o, int i) {
		int result = -1;
		int i2 = i;
		while (true) {
			// A start at or beyond len returns -1 without reading the array; the start must not be
			// negative.
			if (i2 >= this.len) {
				break;
			} else if (this.sameElement(this.items[i2], o)) {
				result = i2;
				break;
			} else {
				i2 += 1;
			}
		}
		return result;
	}

	public final IndexOfArray self() {
		return this;
	}

	/**
	 * Precondition 0 <= i < size(). Removing index 1 from [A,B,C] copies C down to give [A,C],
	 * then sets the freed last slot to nil.
	 */
	public final void removeAt(int i) {
		while (i < this.len - 1) {
			this.items[i] = this.items[(i + 1)];
			i += 1;
		}
		this.len -= 1;
		this.items[this.len] = nil;
	}

	public final void add(Messenger o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (Messenger[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, Messenger.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final boolean sameElement(Messenger a, Messenger b) {
		return a == b;
	}

	public final int size() {
		return this.len;
	}

	/**
	 * Removes only the first occurrence; an absent item leaves the list unchanged.
	 */
	public final void remove(Messenger o) {
		int i = this.indexOf(o, 0);
		if (i != -1) {
			this.removeAt(i);
		}
	}

	public final MoveEffectIterator toList() {
		return new MoveEffectIterator().init(this);
	}

	IndexOfArray() {
		this.items = new Messenger[0];
		this.len = 0;
	}
}
