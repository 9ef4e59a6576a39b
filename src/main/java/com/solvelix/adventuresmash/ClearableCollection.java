/*
 * Growable list of HelpTabItem with indexed get, append, clear and size; toList passes this
 * collection itself to a new HelpTabItemIterator's init.
 */
package com.solvelix.adventuresmash;

class ClearableCollection {
	static HelpTabItem nil;
	HelpTabItem[] items;
	int len;

	public final ClearableCollection self() {
		return this;
	}

	public final HelpTabItem get(int i) {
		return this.items[i];
	}

	public final void add(HelpTabItem o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			// New capacity is len*2+10, so a full array of 10 becomes 30.
			this.items = (HelpTabItem[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, HelpTabItem.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final void clear() {
		int i = 0;
		while (i < this.len) {
			// Overwrites each used slot with nil so it no longer holds a cleared item.
			this.items[i] = nil;
			i += 1;
		}
		this.len = 0;
	}

	public final int size() {
		return this.len;
	}

	public final HelpTabItemIterator toList() {
		return new HelpTabItemIterator().init(this);
	}

	ClearableCollection() {
		this.items = new HelpTabItem[0];
		this.len = 0;
	}
}
