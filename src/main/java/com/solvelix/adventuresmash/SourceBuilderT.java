/*
 * Holds an ItemSourceT; build wraps a fresh cursor from it in an IntLinkCursorA, so setSource must
 * come first.
 */
package com.solvelix.adventuresmash;

class SourceBuilderT {
    ItemSourceT source = null;

    public final SourceBuilderT setSource(ItemSourceT itemSource) {
        this.source = itemSource;
        return this;
    }

    public final IntLinkCursorA build() {
        return new IntLinkCursorA().setHead(this.source.createCursor());
    }
}
