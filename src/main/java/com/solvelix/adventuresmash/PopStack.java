/*
 * Stack of StackEntry with size and pop; pop returns the last element, sets its slot to nil, and
 * needs size() above 0.
 */
package com.solvelix.adventuresmash;

class PopStack {
	static StackEntry nil;
	StackEntry[] items;
	int len;

	public final PopStack self() {
		return this;
	}

	public final int size() {
		return this.len;
	}

	public final StackEntry pop() {
		this.len -= 1;
		StackEntry v = this.items[this.len];
		this.items[this.len] = nil;
		return v;
	}

	PopStack() {
		this.items = new StackEntry[0];
		this.len = 0;
	}
}
