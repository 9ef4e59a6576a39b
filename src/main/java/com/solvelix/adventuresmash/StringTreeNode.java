/*
 * A binary tree node that holds a String key, a TreeValue, a colour and links to its parent and
 * both children. init sets every field except the child links, which stay null until assigned.
 */
package com.solvelix.adventuresmash;

/**
 * Node of StringRedBlackTree; color -1 is red, 1 is black.
 */
class StringTreeNode {
    String key = "";
    TreeValue value = null;
    /**
     * 0 is neither red nor black; the colour is meaningful only after init sets it.
     */
    int color = 0;
    StringTreeNode parent = null;
    StringTreeNode left = null;
    StringTreeNode right = null;

    public final StringTreeNode init(String key, TreeValue value, int color, StringTreeNode parent) {
        this.key = key;
        this.value = value;
        this.color = color;
        this.parent = parent;
        return this;
    }
}
