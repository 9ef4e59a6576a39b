/*
 * ArrayCursor over a ViewList; count and at read the list live, so later changes to it show.
 */
package com.solvelix.adventuresmash;

class ViewIterator extends ArrayCursor<PooledSlotWidget> {
    ViewList list;

    public final ViewIterator init(ViewList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final PooledSlotWidget at(int i) {
        return this.list.get(i);
    }
}
