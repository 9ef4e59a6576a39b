/*
 * Append-only list of LevelSet with indexed get and size; add enlarges the backing array to
 * len*2+10 when full, so capacity runs 10, 30, 70.
 */
package com.solvelix.adventuresmash;

class GrowableArray {
	static LevelSet nil;
	LevelSet[] items;
	int len;

	public final GrowableArray self() {
		return this;
	}

	public final LevelSet get(int i) {
		return this.items[i];
	}

	public final void add(LevelSet o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (LevelSet[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, LevelSet.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	GrowableArray() {
		this.items = new LevelSet[0];
		this.len = 0;
	}
}
