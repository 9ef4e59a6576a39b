/*
 * Append-only list of PlaybackStep with indexed get and size; add enlarges the backing array to
 * len*2+10 when full.
 */
package com.solvelix.adventuresmash;

class IndexedArray {
	static PlaybackStep nil;
	PlaybackStep[] items;
	int len;

	public final PlaybackStep get(int i) {
		// No check against len; only indices 0 to size()-1 hold added steps.
		return this.items[i];
	}

	public final IndexedArray self() {
		return this;
	}

	public final void add(PlaybackStep o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (PlaybackStep[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, PlaybackStep.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	IndexedArray() {
		this.items = new PlaybackStep[0];
		this.len = 0;
	}
}
