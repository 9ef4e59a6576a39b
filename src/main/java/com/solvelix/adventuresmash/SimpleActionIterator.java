/*
 * Lets an ArrayCursor walk a SimpleActionList, reading its count field and backing array directly.
 * count gives the used entries, not the array's capacity.
 */
package com.solvelix.adventuresmash;

class SimpleActionIterator extends ArrayCursor<SimpleAction> {
    SimpleActionList list;

    public final SimpleActionIterator init(SimpleActionList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.count;
    }

    final SimpleAction at(int i) {
        return this.list.items[i];
    }
}
