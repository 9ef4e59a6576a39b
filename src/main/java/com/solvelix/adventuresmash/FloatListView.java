/*
 * Adapts a FloatList to ArrayCursor over Float, reading its size and items fields directly.
 */
package com.solvelix.adventuresmash;

class FloatListView extends ArrayCursor<Float> {
    FloatList list;

    public final FloatListView init(FloatList list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.size;
    }

    final Float at(int i) {
        return this.list.items[i];
    }
}
