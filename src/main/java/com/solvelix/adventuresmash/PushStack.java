/*
 * Last-in, first-out stack of StackNode: push grows the backing array to len*2+10 when full, and
 * pop returns the newest node and sets its slot to nil.
 */
package com.solvelix.adventuresmash;

class PushStack {
	static StackNode nil;
	StackNode[] items;
	int len;

	public final PushStack self() {
		return this;
	}

	public final void push(StackNode o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (StackNode[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, StackNode.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final boolean isEmpty() {
		return this.len == 0;
	}

	/**
	 * Check isEmpty() first; pop needs at least one node.
	 */
	public final StackNode pop() {
		this.len -= 1;
		StackNode v = this.items[this.len];
		this.items[this.len] = nil;
		return v;
	}

	PushStack() {
		this.items = new StackNode[0];
		this.len = 0;
	}
}
