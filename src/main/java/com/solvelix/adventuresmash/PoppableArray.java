/*
 * List of PathSegment that appends with add and removes from the end with pop, so the last segment
 * added is the first popped; toList passes this array to a new PathSegmentIterator's init.
 */
package com.solvelix.adventuresmash;

class PoppableArray {
	static PathSegment nil;
	PathSegment[] items;
	int len;

	public final PoppableArray self() {
		return this;
	}

	public final void add(PathSegment o) {
		if (this.len == StringUtils.arrayLength(this.items)) {
			this.items = (PathSegment[]) StringUtils.resizeArray(this.items, this.len * 2 + 10, PathSegment.class);
		}
		this.items[this.len] = o;
		this.len += 1;
	}

	public final int size() {
		return this.len;
	}

	/**
	 * Requires size() above 0.
	 */
	public final PathSegment pop() {
		this.len -= 1;
		PathSegment v = this.items[this.len];
		this.items[this.len] = nil;
		return v;
	}

	public final PathSegmentIterator toList() {
		return new PathSegmentIterator().init(this);
	}

	PoppableArray() {
		this.items = new PathSegment[0];
		this.len = 0;
	}
}
