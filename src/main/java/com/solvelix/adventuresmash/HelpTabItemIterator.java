/*
 * Walks the first len entries of a ClearableCollection, reading len and items afresh on each call;
 * init must run before use.
 */
package com.solvelix.adventuresmash;

class HelpTabItemIterator extends ArrayCursor<HelpTabItem> {
    ClearableCollection list;

    public final HelpTabItemIterator init(ClearableCollection list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final HelpTabItem at(int i) {
        return this.list.items[i];
    }
}
