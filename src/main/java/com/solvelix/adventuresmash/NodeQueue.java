package com.solvelix.adventuresmash;

/**
 * Hands out map nodes from head on with nextNode; pop must only be called while hasHead is true.
 */
class NodeQueue<N extends TreeLinks<N>> {
    N head = null;

    public final NodeQueue<N> setHead(N node) {
        head = node;
        return this;
    }

    public final boolean hasHead() {
        return head != null;
    }

    public final N pop() {
        N node = head;
        head = head.nextNode();
        return node;
    }
}
