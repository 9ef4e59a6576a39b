/*
 * Keeps TextValue entries under String keys in a red-black tree ordered by the subclass's compare.
 * put descends to an empty slot, attaches a red node and calls fixAfterInsert, which recolours and
 * rotates until no red node has a red parent. findNode and getValue follow the same comparisons to
 * look up a key.
 */
package com.solvelix.adventuresmash;

abstract class TextValueTree {
    RbStringNode root = null;

    public final TextValueTree self() {
        return this;
    }

    /**
     * Falls through to null once a missing child is reached.
     */
    public final RbStringNode findNode(String key) {
        RbStringNode entry = root;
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
     * Yields null for an unknown key as well as for a key mapped to null.
     */
    public final TextValue getValue(String key) {
        RbStringNode entry = findNode(key);
        return entry != null ? entry.value : null;
    }

    /**
     * Needs a non-null right child. Lifts it into entry's position, hangs entry under it as its
     * left child and gives entry the lifted node's old left subtree, fixing parent links and the
     * root.
     */
    public final int rotateLeft(RbStringNode entry) {
        RbStringNode right = entry.rightChild;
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
     * Same as rotateLeft with the sides swapped; needs a non-null left child.
     */
    public final int rotateRight(RbStringNode entry) {
        RbStringNode left = entry.leftChild;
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
    public final int fixAfterInsert(RbStringNode entry) {
        // Each pass with a red uncle pushes the conflict up to the grandparent. With a black or
        // missing uncle, an inner child is straightened by one rotation, then a recolour and a
        // rotation at the grandparent finish the repair.
        while (entry.parent != null && entry.parent.rank == -1 && entry.parent.parent != null) {
            if (entry.parent == entry.parent.parent.leftChild) {
                RbStringNode uncle = entry.parent.parent.rightChild;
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
                RbStringNode uncle = entry.parent.parent.leftChild;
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
        // Forces the root black after any recolouring that reached it.
        root.rank = 1;
        return 0;
    }

    /**
     * Never overwrites: a duplicate key returns false. cmp from the final comparison selects left
     * or right under prev. An empty tree gets the new node as root, and its rank -1 becomes 1 on
     * the next insert.
     */
    public final boolean put(String key, TextValue value) {
        RbStringNode prev = null;
        RbStringNode entry = root;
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
        entry = new RbStringNode().setEntry(key, value, -1, prev);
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
