/*
 * Holds an ItemSourceW; build wraps a fresh cursor from it in a StringLinkCursorB, so setSource
 * must come first.
 */
package com.solvelix.adventuresmash;

class SourceBuilderW {
    ItemSourceW source = null;

    public final SourceBuilderW setSource(ItemSourceW itemSource) {
        this.source = itemSource;
        return this;
    }

    public final StringLinkCursorB build() {
        return new StringLinkCursorB().setHead(this.source.createCursor());
    }
}
