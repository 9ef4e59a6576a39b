package com.solvelix.adventuresmash;

/**
 * Walks map nodes with nextNode and hands out their values; next and pop must only be called
 * while hasNext (hasNodes) is true.
 */
class ValueCursor<V, N extends KeyedNode<V, N>> {
    N current = null;

    public final ValueCursor<V, N> start(N node) {
        current = node;
        return this;
    }

    public final boolean hasNext() {
        return current != null;
    }

    public final V next() {
        N node = current;
        current = current.nextNode();
        return node.value;
    }

    public final boolean hasNodes() {
        return hasNext();
    }

    public final V pop() {
        return next();
    }
}
