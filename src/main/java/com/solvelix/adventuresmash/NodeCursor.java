package com.solvelix.adventuresmash;

/**
 * Walks map nodes with nextNode; next must only be called while hasNext is true.
 */
class NodeCursor<N extends TreeLinks<N>> {
    N current = null;

    public final boolean hasNext() {
        return current != null;
    }

    public final N next() {
        N node = current;
        current = current.nextNode();
        return node;
    }
}
