package com.solvelix.adventuresmash;

class SourceBuilderX {
    ItemSourceX source = null;

    /**
     * Call setSource first. Each call wraps a fresh cursor from the source.
     */
    public final IntLinkCursorE iterator() {
        return new IntLinkCursorE().setHead(this.source.createCursor());
    }

    public final SourceBuilderX setSource(ItemSourceX itemSource) {
        this.source = itemSource;
        return this;
    }
}
