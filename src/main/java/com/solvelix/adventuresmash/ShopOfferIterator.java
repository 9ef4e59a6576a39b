/*
 * Lets an ArrayCursor walk an OfferList by size and index. init must run first, or count and at
 * fail on a null list.
 */
package com.solvelix.adventuresmash;

class ShopOfferIterator extends ArrayCursor<ShopOffer> {
    OfferList list;

    public final ShopOfferIterator init(OfferList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final ShopOffer at(int i) {
        return this.list.get(i);
    }
}
