/*
 * Adapts a StyleList to ArrayCursor through its size() and get(i); init must run first.
 */
package com.solvelix.adventuresmash;

class StyleIterator extends ArrayCursor<DialogAction> {
    StyleList list;

    public final StyleIterator init(StyleList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final DialogAction at(int i) {
        return this.list.get(i);
    }
}
