package com.solvelix.adventuresmash;

class OfferIterator extends ArrayCursor<OfferCondition2> {
    ZaStack list;

    public final OfferIterator init(ZaStack list) {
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
