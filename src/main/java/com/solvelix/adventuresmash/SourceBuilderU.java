/*
 * Holds an ItemSourceU; build wraps a fresh cursor from it in a StringLinkCursorA, so setSource
 * must come first.
 */
package com.solvelix.adventuresmash;

class SourceBuilderU {
    ItemSourceU source = null;

    public final SourceBuilderU setSource(ItemSourceU itemSource) {
        this.source = itemSource;
        return this;
    }

    public final StringLinkCursorA build() {
        return new StringLinkCursorA().setHead(this.source.createCursor());
    }
}
