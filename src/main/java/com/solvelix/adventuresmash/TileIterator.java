/*
 * Adapts a SearchableArray to ArrayCursor by reading its len and items directly; init must run
 * first.
 */
package com.solvelix.adventuresmash;

class TileIterator extends ArrayCursor<Piece> {
    SearchableArray list;

    public final TileIterator init(SearchableArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final Piece at(int i) {
        return this.list.items[i];
    }
}
