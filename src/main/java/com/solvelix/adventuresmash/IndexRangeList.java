/*
 * Appends IndexRange values to an array that grows when full; size counts the entries in use.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of IndexRange.
 */
class IndexRangeList {
    IndexRange[] items = new IndexRange[0];
    int size;

    public final int size() {
        return this.size;
    }

    public final IndexRange get(int i) {
        return this.items[i];
    }

    public final void add(IndexRange item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // Capacity goes 0, 10, 30, 70 as the array fills, so appends copy the array only now
            // and then.
            this.items = (IndexRange[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, IndexRange.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
