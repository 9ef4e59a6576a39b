package com.solvelix.adventuresmash;

class SourceBuilderY {
    ItemSourceY source = null;

    /**
     * Call setSource first. Each call wraps a fresh cursor from the source.
     */
    public final StringLinkCursorC iterator() {
        return new StringLinkCursorC().setHead(this.source.createCursor());
    }

    public final SourceBuilderY setSource(ItemSourceY itemSource) {
        this.source = itemSource;
        return this;
    }
}
