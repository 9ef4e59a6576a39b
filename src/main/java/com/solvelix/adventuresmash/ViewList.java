package com.solvelix.adventuresmash;

/**
 * The item views of a SnapScrollList, in the order they were added (the shown ones, or the recycled pool).
 */
class ViewList extends RefList<PooledSlotWidget> {
    public final ViewList init() {
        return this;
    }

    public final ViewIterator iterator() {
        return new ViewIterator().init(this);
    }
}
