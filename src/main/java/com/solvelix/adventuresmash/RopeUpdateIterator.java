/*
 * Cursor over a RopeList's RopeUpdate entries that reads the count and each entry through the
 * list's size and get; init must run before use.
 */
package com.solvelix.adventuresmash;

class RopeUpdateIterator extends ArrayCursor<RopeUpdate> {
    RopeList list;

    public final RopeUpdateIterator init(RopeList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final RopeUpdate at(int i) {
        return this.list.get(i);
    }
}
