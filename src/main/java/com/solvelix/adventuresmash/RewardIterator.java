/*
 * Cursor over a RewardSet's Node entries that reads the count and each entry through the set's
 * size and get; init must run before use.
 */
package com.solvelix.adventuresmash;

class RewardIterator extends ArrayCursor<RewardSet.Node> {
    RewardSet list;

    public final RewardIterator init(RewardSet list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size();
    }

    final RewardSet.Node at(int i) {
        return this.list.get(i);
    }
}
