/*
 * Exposes a RemovableArray of MapLevelNode to ArrayCursor: count reads its len field and at
 * indexes items directly.
 */
package com.solvelix.adventuresmash;

class ComponentIterator extends ArrayCursor<MapLevelNode> {
    RemovableArray list;

    public final ComponentIterator init(RemovableArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final MapLevelNode at(int i) {
        return this.list.items[i];
    }
}
