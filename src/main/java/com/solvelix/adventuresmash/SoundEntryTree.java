/*
 * Stores SoundEntry values under String keys in a red-black tree ordered by the abstract compare a
 * subclass supplies. put walks down to a free slot, links a new red node and rebalances through
 * fixAfterInsert, which uses the two rotations; findNode and getValue walk the same path. minNode
 * finds the smallest key, and entryIterator starts a cursor there.
 */
package com.solvelix.adventuresmash;

abstract class SoundEntryTree {
    SoundEntryNode root = null;

    public final SoundEntryTree self() {
        return this;
    }

    /**
     * Leftmost node; null for an empty tree.
     */
    public final SoundEntryNode minNode() {
        if (root == null) {
            return null;
        }
        SoundEntryNode bestNode = root;
        while (bestNode.leftChild != null) {
            bestNode = bestNode.leftChild;
        }
        return bestNode;
    }

    public final SoundEntryCursor entryIterator() {
        return new SoundEntryCursor().setHead(minNode());
    }

    /**
     * Returns null once the walk runs past a leaf.
     */
    public final SoundEntryNode findNode(String key) {
        SoundEntryNode entry = root;
        while (entry != null) {
            int cmp = compare(key, entry.label);
            if (cmp > 0) {
                entry = entry.rightChild;
            } else if (cmp < 0) {
                entry = entry.leftChild;
            } else {
                return entry;
            }
        }
        return entry;
    }

    /**
     * Null both for an absent key and for a key stored with a null value.
     */
    public final SoundEntry getValue(String key) {
        SoundEntryNode entry = findNode(key);
        return entry != null ? entry.value : null;
    }

    /**
     * Requires a non-null rightChild. The right child takes entry's place, entry becomes its left
     * child, and the right child's former left subtree moves under entry; root is updated if entry
     * was the root. Key order is preserved.
     */
    public final int rotateLeft(SoundEntryNode entry) {
        SoundEntryNode right = entry.rightChild;
        entry.rightChild = right.leftChild;
        if (right.leftChild != null) {
            right.leftChild.parent = entry;
        }
        right.parent = entry.parent;
        if (entry.parent != null) {
            if (entry == entry.parent.leftChild) {
                entry.parent.leftChild = right;
            } else {
                entry.parent.rightChild = right;
            }
        } else {
            root = right;
        }
        right.leftChild = entry;
        entry.parent = right;
        return 0;
    }

    /**
     * Mirror of rotateLeft; requires a non-null leftChild.
     */
    public final int rotateRight(SoundEntryNode entry) {
        SoundEntryNode left = entry.leftChild;
        entry.leftChild = left.rightChild;
        if (left.rightChild != null) {
            left.rightChild.parent = entry;
        }
        left.parent = entry.parent;
        if (entry.parent != null) {
            if (entry == entry.parent.rightChild) {
                entry.parent.rightChild = left;
            } else {
                entry.parent.leftChild = left;
            }
        } else {
            root = left;
        }
        left.rightChild = entry;
        entry.parent = left;
        return 0;
    }

    // A rank of -1 marks a red node, 1 a black one.
    public final int fixAfterInsert(SoundEntryNode entry) {
        // Loops while the parent is red. A red uncle means parent and uncle turn black and the
        // grandparent red, then the check moves two levels up. Otherwise an inner child is first
        // rotated to the outside, then parent and grandparent swap colours and the grandparent is
        // rotated, which ends the loop.
        while (entry.parent != null && entry.parent.rank == -1 && entry.parent.parent != null) {
            if (entry.parent == entry.parent.parent.leftChild) {
                SoundEntryNode uncle = entry.parent.parent.rightChild;
                if (uncle == null || uncle.rank != -1) {
                    if (entry == entry.parent.rightChild) {
                        entry = entry.parent;
                        rotateLeft(entry);
                    }
                    entry.parent.rank = 1;
                    entry.parent.parent.rank = -1;
                    rotateRight(entry.parent.parent);
                } else {
                    entry.parent.rank = 1;
                    uncle.rank = 1;
                    uncle.parent.rank = -1;
                    entry = uncle.parent;
                }
            } else {
                SoundEntryNode uncle = entry.parent.parent.leftChild;
                if (uncle == null || uncle.rank != -1) {
                    if (entry == entry.parent.leftChild) {
                        entry = entry.parent;
                        rotateRight(entry);
                    }
                    entry.parent.rank = 1;
                    entry.parent.parent.rank = -1;
                    rotateLeft(entry.parent.parent);
                } else {
                    entry.parent.rank = 1;
                    uncle.rank = 1;
                    uncle.parent.rank = -1;
                    entry = uncle.parent;
                }
            }
        }
        // The root always ends black, including after a recolour that turned it red.
        root.rank = 1;
        return 0;
    }

    /**
     * A duplicate key returns false and leaves the tree untouched. cmp holds the last comparison,
     * which picks the side under prev. The first node becomes root without rebalancing and keeps
     * rank -1 until the next insert sets the root to 1.
     */
    public final boolean put(String key, SoundEntry value) {
        SoundEntryNode prev = null;
        SoundEntryNode entry = root;
        int cmp = 0;
        while (entry != null) {
            cmp = compare(key, entry.label);
            if (cmp > 0) {
                prev = entry;
                entry = entry.rightChild;
            } else if (cmp < 0) {
                prev = entry;
                entry = entry.leftChild;
            } else {
                return false;
            }
        }
        entry = new SoundEntryNode().setEntry(key, value, -1, prev);
        if (prev != null) {
            if (cmp > 0) {
                prev.rightChild = entry;
            } else {
                prev.leftChild = entry;
            }
            fixAfterInsert(entry);
        } else {
            root = entry;
        }
        return true;
    }

    public abstract int compare(String str, String str2);
}
