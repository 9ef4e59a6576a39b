/*
 * Adapts ItemCounts to ArrayCursor by reporting its size field as the count and reading its items
 * array directly by index.
 */
package com.solvelix.adventuresmash;

class CountIterator extends ArrayCursor<Integer> {
    ItemCounts list;

    public final CountIterator init(ItemCounts list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final Integer at(int i) {
        return this.list.items[i];
    }
}
