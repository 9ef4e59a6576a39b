/*
 * Cursor over an OfferCondition2List, giving ArrayCursor its count and its backing-array entries
 * by index.
 */
package com.solvelix.adventuresmash;

class OfferIterator extends ArrayCursor<OfferCondition2> {
    OfferCondition2List list;

    public final OfferIterator init(OfferCondition2List list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.count;
    }

    final OfferCondition2 at(int i) {
        return this.list.items[i];
    }
}
