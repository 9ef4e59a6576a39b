/*
 * Adapts a RemovableClearableArray to ArrayCursor over MapEntity: count reports its len field and
 * at reads its items array directly by index.
 */
package com.solvelix.adventuresmash;

class ControlIterator extends ArrayCursor<MapEntity> {
    RemovableClearableArray list;

    public final ControlIterator init(RemovableClearableArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final MapEntity at(int i) {
        return this.list.items[i];
    }
}
