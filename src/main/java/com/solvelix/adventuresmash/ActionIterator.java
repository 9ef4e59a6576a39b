/*
 * Walks a TransitionActionList by index through ArrayCursor, reading the list's count and items
 * array directly.
 */
package com.solvelix.adventuresmash;

class ActionIterator extends ArrayCursor<TransitionAction> {
    TransitionActionList list;

    /**
     * Call before hasNext or next, because count reads list.count on every call and so also sees
     * items pushed during the walk.
     */
    public final ActionIterator init(TransitionActionList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.count;
    }

    final TransitionAction at(int i) {
        return this.list.items[i];
    }
}
