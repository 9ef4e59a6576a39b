/*
 * Adapts an EntryList to ArrayCursor, reading its size and items fields directly rather than
 * through its methods.
 */
package com.solvelix.adventuresmash;

class EntryIterator extends ArrayCursor<ScoreEntry2> {
    EntryList list;

    public final EntryIterator init(EntryList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final ScoreEntry2 at(int i) {
        return this.list.items[i];
    }
}
