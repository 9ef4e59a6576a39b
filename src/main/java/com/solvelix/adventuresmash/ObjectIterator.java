/*
 * Cursor over an ObjectStack, giving ArrayCursor its size and its backing-array entries by index.
 */
package com.solvelix.adventuresmash;

class ObjectIterator extends ArrayCursor<MoveEvaluator> {
    ObjectStack list;

    public final ObjectIterator init(ObjectStack list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final MoveEvaluator at(int i) {
        return this.list.items[i];
    }
}
