/*
 * Adapts a FidgetList to ArrayCursor through its size() and get(i) methods.
 */
package com.solvelix.adventuresmash;

class FidgetIterator extends ArrayCursor<Fidget> {
    FidgetList list;

    public final FidgetIterator init(FidgetList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final Fidget at(int i) {
        return this.list.get(i);
    }
}
