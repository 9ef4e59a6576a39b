/*
 * Adapts a PrizeList to ArrayCursor over TournamentTier: count gives its size field and at reads
 * its items array by index.
 */
package com.solvelix.adventuresmash;

class Cursor extends ArrayCursor<TournamentTier> {
    PrizeList list;

    public final Cursor init(PrizeList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final TournamentTier at(int i) {
        return this.list.items[i];
    }
}
