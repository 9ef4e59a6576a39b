/*
 * Adapts a RemovalQueue to ArrayCursor: count reports the queue's size, and at reads its items
 * array directly.
 */
package com.solvelix.adventuresmash;

class MatchList extends ArrayCursor<String> {
    RemovalQueue list;

    public final MatchList init(RemovalQueue list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final String at(int i) {
        return this.list.items[i];
    }
}
