package com.solvelix.adventuresmash;

class RangeTreeNode extends TreeLinks<RangeTreeNode> {
    IntRange range = null;

    public final IntRange value() {
        return range;
    }

    public final RangeTreeNode next() {
        return nextNode();
    }

    /**
     * Rightmost node under leftChild, else the first ancestor reached from its right side; null
     * before the first.
     */
    public final RangeTreeNode previous() {
        RangeTreeNode node;
        if (leftChild != null) {
            node = leftChild;
            while (node.rightChild != null) {
                node = node.rightChild;
            }
            return node;
        }
        node = this;
        RangeTreeNode up = parent;
        for (; up != null && node == up.leftChild; up = up.parent) {
            node = up;
        }
        return up;
    }
}
