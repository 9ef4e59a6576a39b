/*
 * Exposes a BoosterList to ArrayCursor: count is the list's size() and at returns get(i), so
 * indexes run from zero below size.
 */
package com.solvelix.adventuresmash;

class BoosterIterator extends ArrayCursor<Booster> {
    BoosterList list;

    public final BoosterIterator init(BoosterList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final Booster at(int i) {
        return this.list.get(i);
    }
}
