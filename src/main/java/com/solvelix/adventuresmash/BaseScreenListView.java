/*
 * Exposes a BaseScreenList to ArrayCursor: count reads the list's size field and at indexes its
 * items array directly.
 */
package com.solvelix.adventuresmash;

class BaseScreenListView extends ArrayCursor<BaseScreen> {
    BaseScreenList list;

    public final BaseScreenListView init(BaseScreenList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final BaseScreen at(int i) {
        return this.list.items[i];
    }
}
