/*
 * Adapts an IndexOfArray to ArrayCursor: count is the array's len field, and at reads its items.
 */
package com.solvelix.adventuresmash;

class MoveEffectIterator extends ArrayCursor<Messenger> {
    IndexOfArray list;

    public final MoveEffectIterator init(IndexOfArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final Messenger at(int i) {
        return this.list.items[i];
    }
}
