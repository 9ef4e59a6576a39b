/*
 * Adapts a ConvertibleArray to ArrayCursor over ElementSpec, taking count from its len field and
 * elements from its items array.
 */
package com.solvelix.adventuresmash;

class ElementSpecIterator extends ArrayCursor<ElementSpec> {
    ConvertibleArray list;

    public final ElementSpecIterator init(ConvertibleArray list) {
        this.list = list;
        return this;
    }

    final int count() {
        return this.list.len;
    }

    final ElementSpec at(int i) {
        return this.list.items[i];
    }
}
