package com.solvelix.adventuresmash;

/**
 * A node of a singly linked chain; the node queues and link cursors walk it with nextNode until
 * null.
 */
class ChainLink<N extends ChainLink<N>> {
    N next = null;

    public final N nextNode() {
        return next;
    }
}
