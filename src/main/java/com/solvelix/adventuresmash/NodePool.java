/*
 * Keeps spare Widgets on a last-in, first-out stack in a growable array: push appends and pop
 * takes the newest entry.
 */
package com.solvelix.adventuresmash;

/**
 * Stack of spare Widgets kept for reuse.
 */
class NodePool {
    Widget[] items = new Widget[0];
    int size;

    public final NodePool self() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final void push(Widget item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // Capacity grows 0, 10, 30, 70 as the stack fills.
            this.items = (Widget[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, Widget.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * The list must not be empty.
     */
    public final Widget pop() {
        this.size--;
        Widget item = this.items[this.size];
        // Clearing the slot drops the stack's reference to the Widget it hands out.
        this.items[this.size] = null;
        return item;
    }
}
