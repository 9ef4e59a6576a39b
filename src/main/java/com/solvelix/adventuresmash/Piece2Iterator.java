/*
 * Cursor over a Piece2List, giving ArrayCursor its count and its backing-array entries by index.
 */
package com.solvelix.adventuresmash;

class Piece2Iterator extends ArrayCursor<Piece2> {
    Piece2List list;

    public final Piece2Iterator init(Piece2List list) {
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
