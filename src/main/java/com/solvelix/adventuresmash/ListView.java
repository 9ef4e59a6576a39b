/*
 * Adapts an EntryStack to ArrayCursor: count reports the stack's size and at reads its backing
 * array.
 */
package com.solvelix.adventuresmash;

class ListView extends ArrayCursor<Entry> {
    EntryStack list;

    public final ListView init(EntryStack list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final Entry at(int i) {
        return this.list.items[i];
    }
}
