/*
 * Exposes a ConditionList to ArrayCursor: count is the list's size() and at returns get(i).
 */
package com.solvelix.adventuresmash;

class ConditionIterator extends ArrayCursor<OfferCondition> {
    ConditionList list;

    public final ConditionIterator init(ConditionList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final OfferCondition at(int i) {
        return this.list.get(i);
    }
}
