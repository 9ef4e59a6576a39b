package com.solvelix.adventuresmash;

class IntIterator extends ArrayCursor<Piece2> {
    FyStack list;

    public final IntIterator init(FyStack list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.count;
    }

    final Piece2 at(int i) {
        return this.list.items[i];
    }
}
