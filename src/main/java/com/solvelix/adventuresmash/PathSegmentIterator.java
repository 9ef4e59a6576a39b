/*
 * Cursor over a PoppableArray, giving ArrayCursor its len and its PathSegments by index.
 */
package com.solvelix.adventuresmash;

class PathSegmentIterator extends ArrayCursor<PathSegment> {
    PoppableArray list;

    public final PathSegmentIterator init(PoppableArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final PathSegment at(int i) {
        return this.list.items[i];
    }
}
