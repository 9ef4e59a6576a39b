package com.solvelix.adventuresmash;

class SimpleActionIterator extends ArrayCursor<SimpleAction> {
    VtStack list;

    public final SimpleActionIterator init(VtStack list) {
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
