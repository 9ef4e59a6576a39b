/*
 * Adapts a RemovableListArray to ArrayCursor by reading its len and items directly; init must run
 * first.
 */
package com.solvelix.adventuresmash;

class SpriteIterator extends ArrayCursor<BoardTile> {
    RemovableListArray list;

    public final SpriteIterator init(RemovableListArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final BoardTile at(int i) {
        return this.list.items[i];
    }
}
