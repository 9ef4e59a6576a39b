/*
 * Adapts a ClearableMappedArray to ArrayCursor over ElementView, taking count from its len field
 * and elements straight from its items array.
 */
package com.solvelix.adventuresmash;

class ElementViewIterator extends ArrayCursor<ElementView> {
    ClearableMappedArray list;

    public final ElementViewIterator init(ClearableMappedArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final ElementView at(int i) {
        return this.list.items[i];
    }
}
