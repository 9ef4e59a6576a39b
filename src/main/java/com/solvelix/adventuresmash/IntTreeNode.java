/*
 * Holds one key with its Dimensions value, a color and parent and child links. init sets
 * everything but the children and returns the node for chaining.
 */
package com.solvelix.adventuresmash;

/**
 * Node of IntRedBlackTree; color -1 is red, 1 is black.
 */
class IntTreeNode {
    int key = 0;
    Dimensions value = null;
    int color = 0;
    IntTreeNode parent = null;
    IntTreeNode left = null;
    IntTreeNode right = null;

    public final IntTreeNode init(int key, Dimensions value, int color, IntTreeNode parent) {
        this.key = key;
        this.value = value;
        this.color = color;
        this.parent = parent;
        return this;
    }
}
