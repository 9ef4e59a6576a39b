/*
 * Holds an ItemSourceV; build wraps a fresh cursor from it in an IntLinkCursorB, so setSource must
 * come first.
 */
package com.solvelix.adventuresmash;

class SourceBuilderV {
    ItemSourceV source = null;

    public final SourceBuilderV setSource(ItemSourceV itemSource) {
        this.source = itemSource;
        return this;
    }

    public final IntLinkCursorB build() {
        return new IntLinkCursorB().setHead(this.source.createCursor());
    }
}
