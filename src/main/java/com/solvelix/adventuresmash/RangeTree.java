package com.solvelix.adventuresmash;

/**
 * Sorted set of IntRanges ordered by compare; a unique set keeps no two ranges that compare
 * equal.
 */
abstract class RangeTree extends LinkedTree<RangeTreeNode> {
    boolean unique = false;

    public abstract int compare(IntRange first, IntRange second);

    public final RangeTree init() {
        clear();
        return this;
    }

    public final void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * Returns the new node, or null when the set is unique and already holds an equal range.
     * Callers pass 0 for hint; an equal range of a set that is not unique goes after the others.
     */
    public final RangeTreeNode insert(IntRange value, int hint) {
        RangeTreeNode node = root;
        RangeTreeNode parent = null;
        int order = 0;
        while (node != null) {
            order = compare(value, node.range);
            if (order == 0) {
                if (unique) {
                    return null;
                }
                order = 1;
            }
            parent = node;
            node = order < 0 ? node.leftChild : node.rightChild;
        }
        node = new RangeTreeNode();
        node.range = value;
        link(node, parent, order);
        return node;
    }

    public final RangeTreeNode firstEntry() {
        return firstNode();
    }

    public final void removeEntry(RangeTreeNode node) {
        unlink(node);
    }
}
