/*
 * Adapts a TimerList to ArrayCursor by reading its size and items directly; init must run first.
 */
package com.solvelix.adventuresmash;

class TimerIterator extends ArrayCursor<MapLabel> {
    TimerList list;

    public final TimerIterator init(TimerList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final MapLabel at(int i) {
        return this.list.items[i];
    }
}
