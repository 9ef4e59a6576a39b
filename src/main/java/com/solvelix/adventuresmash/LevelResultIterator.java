/*
 * ArrayCursor over a LevelResultList that reads the list's size field and items array directly,
 * one LevelResult per index.
 */
package com.solvelix.adventuresmash;

class LevelResultIterator extends ArrayCursor<LevelResult> {
    LevelResultList list;

    public final LevelResultIterator init(LevelResultList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final LevelResult at(int i) {
        return this.list.items[i];
    }
}
