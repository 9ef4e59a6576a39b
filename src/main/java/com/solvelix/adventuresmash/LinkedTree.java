/*
 * Holds the root and node count of a red-black tree and keeps it balanced; the maps built on it do
 * all the key comparisons. link hangs a new red node under the parent that a map's key search
 * found, then recolors and rotates upward. unlink splices a node out, then restores equal black
 * heights. Rotations and replace rewire parent and child links together, so each parent link
 * matches the child link that points to it. Rank -1 is red, 1 is black, and a null child counts as
 * black.
 */
package com.solvelix.adventuresmash;

/**
 * Red-black tree structure shared by the keyed maps: rotations, rebalancing, unlinking and the
 * ends. The maps place nodes by key; red is -1, black is 1.
 */
abstract class LinkedTree<N extends TreeLinks<N>> {
    N root = null;
    /**
     * link adds one, unlink removes one and clear resets it to zero.
     */
    int size = 0;

    public final int size() {
        return size;
    }

    public final int count() {
        return size;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final void clear() {
        // Nodes are dropped all at once rather than unlinked one by one, so they keep their old
        // links.
        root = null;
        size = 0;
    }

    public final N firstNode() {
        N node = root;
        // The leftmost node holds the lowest key in map order; it is null when the tree is empty.
        while (node != null && node.leftChild != null) {
            node = node.leftChild;
        }
        return node;
    }

    public final N lastNode() {
        N node = root;
        while (node != null && node.rightChild != null) {
            node = node.rightChild;
        }
        return node;
    }

    /**
     * Some node types walk nextNode backwards (to the previous key); for those the walk starts at
     * the last node, so it reaches every node either way.
     */
    public final N headNode() {
        N first = firstNode();
        // A first node with no next means either a single node or a backward walk. In both cases
        // lastNode is a correct start, and with one node it is the same node.
        return first != null && first.nextNode() == null ? lastNode() : first;
    }

    /**
     * The node a cursor over this map starts at.
     */
    public final N createCursor() {
        return headNode();
    }

    final void rotateLeft(N node) {
        // Lifts the right child into node's place; the pivot's left subtree moves to node's right,
        // which keeps the in-order sequence. The right child must exist.
        N pivot = node.rightChild;
        node.rightChild = pivot.leftChild;
        if (pivot.leftChild != null) {
            pivot.leftChild.parent = node;
        }
        // replace must run before node.parent is reassigned, because replace reads node's old
        // parent to find where the pivot hangs.
        replace(node, pivot);
        pivot.leftChild = node;
        node.parent = pivot;
    }

    final void rotateRight(N node) {
        // This is the mirror of rotateLeft: the left child rises and its right subtree moves to
        // node's left.
        N pivot = node.leftChild;
        node.leftChild = pivot.rightChild;
        if (pivot.rightChild != null) {
            pivot.rightChild.parent = node;
        }
        replace(node, pivot);
        pivot.rightChild = node;
        node.parent = pivot;
    }

    /**
     * Puts node in old's place under old's parent (or as root); node may be null.
     */
    final void replace(N old, N node) {
        // A null parent means old is the root.
        if (old.parent == null) {
            root = node;
        } else if (old == old.parent.leftChild) {
            old.parent.leftChild = node;
        } else {
            old.parent.rightChild = node;
        }
        // A null replacement, as when a leaf is removed, has no parent link to set.
        if (node != null) {
            node.parent = old.parent;
        }
    }

    static boolean isBlack(TreeLinks<?> node) {
        // Treating null leaves as black lets the rebalancing loops test missing uncles and
        // siblings without null checks.
        return node == null || node.rank != -1;
    }

    /**
     * Hangs a new red node under parent (left when order is negative), or makes it the root.
     */
    final void link(N node, N parent, int order) {
        // A new node is red with no children, so no path gains a black node; only a red-red pair
        // can need repair.
        node.leftChild = null;
        node.rightChild = null;
        node.parent = parent;
        node.rank = -1;
        size++;
        if (parent == null) {
            root = node;
        } else if (order < 0) {
            parent.leftChild = node;
        } else {
            parent.rightChild = node;
        }
        // Example: keys 1, 2, 3 inserted in order. Node 3 is red under red 2, and its uncle is
        // null, so it counts as black. Node 2 turns black and 1 red, and rotateLeft(1) makes 2 the
        // root, with 1 and 3 red.
        while (node.parent != null && node.parent.rank == -1 && node.parent.parent != null) {
            N grand = node.parent.parent;
            boolean leftSide = node.parent == grand.leftChild;
            N uncle = leftSide ? grand.rightChild : grand.leftChild;
            // Red uncle: parent and uncle become black and grand red, then the loop continues from
            // grand, which may now be red under a red parent.
            if (!isBlack(uncle)) {
                node.parent.rank = 1;
                uncle.rank = 1;
                grand.rank = -1;
                node = grand;
                continue;
            }
            // Inner grandchild: a rotation at the parent turns it into the outer case so that one
            // rotation at grand finishes.
            if (leftSide && node == node.parent.rightChild) {
                node = node.parent;
                rotateLeft(node);
            } else if (!leftSide && node == node.parent.leftChild) {
                node = node.parent;
                rotateRight(node);
            }
            // Outer case: after the recolor and the rotation at grand, the old parent is a black
            // subtree top, so the loop condition fails.
            node.parent.rank = 1;
            grand.rank = -1;
            if (leftSide) {
                rotateRight(grand);
            } else {
                rotateLeft(grand);
            }
        }
        // Forcing the root black covers a brand-new root and a root left red by recoloring.
        root.rank = 1;
    }

    /**
     * Takes node out of the tree and rebalances; the node's own entry is untouched.
     */
    public final void unlink(N node) {
        N child;
        N parent;
        int removedRank;
        // With at most one child, the node is spliced out and that child, possibly null, takes its
        // place.
        if (node.leftChild == null || node.rightChild == null) {
            removedRank = node.rank;
            child = node.leftChild != null ? node.leftChild : node.rightChild;
            parent = node.parent;
            replace(node, child);
        } else {
            // With two children, the in-order successor (the leftmost node of the right subtree)
            // has no left child and takes the node's place and color.
            N next = node.rightChild;
            while (next.leftChild != null) {
                next = next.leftChild;
            }
            // The successor's own color is the one that leaves its old spot, so it decides whether
            // rebalancing is needed.
            removedRank = next.rank;
            child = next.rightChild;
            // A successor that is the direct right child keeps its right subtree, and rebalancing
            // starts under it.
            if (next.parent == node) {
                parent = next;
            } else {
                parent = next.parent;
                // Otherwise the successor's right child fills the successor's old spot, and the
                // successor adopts the node's right subtree.
                replace(next, child);
                next.rightChild = node.rightChild;
                next.rightChild.parent = next;
            }
            replace(node, next);
            next.leftChild = node.leftChild;
            next.leftChild.parent = next;
            next.rank = node.rank;
        }
        size--;
        // The removed node ends detached, but its value is kept for KeyedMap.remove to return.
        node.leftChild = null;
        node.rightChild = null;
        node.parent = null;
        // Removing a red node changes no black height.
        if (removedRank == -1) {
            return;
        }
        // child's side is one black short. parent is tracked on its own because child may be null.
        while (child != root && isBlack(child)) {
            boolean leftSide = child == parent.leftChild;
            N sibling = leftSide ? parent.rightChild : parent.leftChild;
            // Red sibling: rotating it above parent leaves a black sibling, which the cases below
            // handle.
            if (!isBlack(sibling)) {
                sibling.rank = 1;
                parent.rank = -1;
                if (leftSide) {
                    rotateLeft(parent);
                    sibling = parent.rightChild;
                } else {
                    rotateRight(parent);
                    sibling = parent.leftChild;
                }
            }
            // A black sibling with two black children turns red, and the shortage moves up to
            // parent.
            if (isBlack(sibling.leftChild) && isBlack(sibling.rightChild)) {
                sibling.rank = -1;
                child = parent;
                parent = child.parent;
                continue;
            }
            // Near child red and far child black: a rotation at the sibling moves the red to the
            // far side.
            if (leftSide && isBlack(sibling.rightChild)) {
                sibling.leftChild.rank = 1;
                sibling.rank = -1;
                rotateRight(sibling);
                sibling = parent.rightChild;
            } else if (!leftSide && isBlack(sibling.leftChild)) {
                sibling.rightChild.rank = 1;
                sibling.rank = -1;
                rotateLeft(sibling);
                sibling = parent.leftChild;
            }
            // The rotation at parent gives child's side one more black, and setting child to root
            // ends the loop.
            sibling.rank = parent.rank;
            parent.rank = 1;
            if (leftSide) {
                sibling.rightChild.rank = 1;
                rotateLeft(parent);
            } else {
                sibling.leftChild.rank = 1;
                rotateRight(parent);
            }
            child = root;
        }
        // A red node that ends the loop, or the root, turns black and makes up the missing black.
        if (child != null) {
            child.rank = 1;
        }
    }
}
