/*
 * Holds an ItemSourceS; build wraps a fresh cursor from it in an IntLinkCursorD, so setSource must
 * come first.
 */
package com.solvelix.adventuresmash;

class SourceBuilderS {
    ItemSourceS source = null;

    public final SourceBuilderS setSource(ItemSourceS itemSource) {
        this.source = itemSource;
        return this;
    }

    public final IntLinkCursorD build() {
        return new IntLinkCursorD().setHead(this.source.createCursor());
    }
}
