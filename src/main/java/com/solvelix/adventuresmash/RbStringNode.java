/*
 * Holds one entry of a string-labelled tree: its label, its value, a colour rank, and links to its
 * parent and both children.
 */
package com.solvelix.adventuresmash;

/**
 * Node of TextValueTree; rank -1 is red, 1 is black.
 */
class RbStringNode {
    String label = "";
    TextValue value = null;
    int rank = 0;
    RbStringNode parent = null;
    RbStringNode leftChild = null;
    RbStringNode rightChild = null;

    /**
     * Leaves both child links unchanged and returns this, so a new node can be filled in one
     * chained call.
     */
    public final RbStringNode setEntry(String label, TextValue value, int rank, RbStringNode parent) {
        this.label = label;
        this.value = value;
        this.rank = rank;
        this.parent = parent;
        return this;
    }
}
