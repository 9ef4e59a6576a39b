package com.solvelix.adventuresmash;

class SourceBuilderX {
    ItemSourceX source = null;

    /**
     * Call setSource first. Each build wraps a fresh cursor from the source.
     */
    public final IntLinkCursorE build() {
        return new IntLinkCursorE().setHead(this.source.createCursor());
    }

    public final SourceBuilderX setSource(ItemSourceX itemSource) {
        this.source = itemSource;
        return this;
    }
}
