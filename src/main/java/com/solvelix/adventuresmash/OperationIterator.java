/*
 * Cursor over an OperationList, giving ArrayCursor its size and its Actions by index through get.
 */
package com.solvelix.adventuresmash;

class OperationIterator extends ArrayCursor<Action> {
    OperationList list;

    public final OperationIterator init(OperationList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final Action at(int i) {
        return this.list.get(i);
    }
}
