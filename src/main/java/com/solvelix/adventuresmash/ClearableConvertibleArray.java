/*
 * Growable list of ScoreSubmitter with get, append, size and clear; toList passes this array to a
 * new LevelIterator's init.
 */
package com.solvelix.adventuresmash;

class ClearableConvertibleArray {
	static ScoreSubmitter nil;
	ScoreSubmitter[] items;
	int len;

	public final ClearableConvertibleArray self() {
		return this;
	}

	public final ScoreSubmitter get(int i) {
		// No check against len; only indices 0 to size()-1 hold added items.
		return this.items[i];
	}

	public final void add(ScoreSubmitter o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// Grows to len*2+10 when full: 0 becomes 10, 10 becomes 30.
			this.items = (ScoreSubmitter[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, ScoreSubmitter.class);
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

	public final LevelIterator toList() {
		return new LevelIterator().init(this);
	}

	ClearableConvertibleArray() {
		this.items = new ScoreSubmitter[0];
		this.len = 0;
	}
}
