/*
 * Cursor over a RemovableSetArray, giving ArrayCursor its len and its MapMarkers by index.
 */
package com.solvelix.adventuresmash;

class OverlayIterator extends ArrayCursor<MapMarker> {
    RemovableSetArray list;

    public final OverlayIterator init(RemovableSetArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final MapMarker at(int i) {
        return this.list.items[i];
    }
}
