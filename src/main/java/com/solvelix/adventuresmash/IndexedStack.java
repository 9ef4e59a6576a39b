/*
 * Stack of PooledPoint: push appends at len, pop takes the element at len-1 and overwrites its
 * slot with nil, and get reads any position counting from the bottom at index 0.
 */
package com.solvelix.adventuresmash;

class IndexedStack {
	static PooledPoint nil;
	PooledPoint[] items;
	int len;

	public final IndexedStack self() {
		return this;
	}

	public final PooledPoint get(int i) {
		return this.items[i];
	}

	public final void push(PooledPoint o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (PooledPoint[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, PooledPoint.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	public final boolean isEmpty() {
		return this.len == 0;
	}

	/**
	 * Call only when isEmpty() is false; len is decremented before the read.
	 */
	public final PooledPoint pop() {
		this.len -= 1;
		PooledPoint v = this.items[this.len];
		this.items[this.len] = nil;
		return v;
	}

	IndexedStack() {
		this.items = new PooledPoint[0];
		this.len = 0;
	}
}
