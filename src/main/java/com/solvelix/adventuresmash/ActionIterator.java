package com.solvelix.adventuresmash;

class ActionIterator extends ArrayCursor<TransitionAction> {
    VrStack list;

    public final ActionIterator init(VrStack list) {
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
