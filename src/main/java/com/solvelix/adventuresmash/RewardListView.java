/*
 * Cursor over a RewardList that reads its size field and items array directly; init must run
 * before use.
 */
package com.solvelix.adventuresmash;

class RewardListView extends ArrayCursor<RewardItem> {
    RewardList list;

    public final RewardListView init(RewardList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final RewardItem at(int i) {
        return this.list.items[i];
    }
}
