package com.solvelix.adventuresmash;

/**
 * Links of a red-black tree node; rank -1 is red, 1 is black.
 */
class TreeLinks<N extends TreeLinks<N>> {
    N leftChild = null;
    N rightChild = null;
    N parent = null;
    int rank = 0;

    /**
     * The next node in key order (leftmost under rightChild, else the first ancestor reached from
     * its left side); null after the last.
     */
    @SuppressWarnings("unchecked")
    public N nextNode() {
        N next;
        if (rightChild != null) {
            next = rightChild;
            while (next.leftChild != null) {
                next = next.leftChild;
            }
            return next;
        }
        next = (N) this;
        N up = parent;
        for (; up != null && next == up.rightChild; up = up.parent) {
            next = up;
        }
        return up;
    }
}
