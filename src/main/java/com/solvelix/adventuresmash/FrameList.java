/*
 * Appends frames to an array with spare capacity; size counts the used slots, and get reads by
 * index without checking it against size.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of AnimFrame.
 */
class FrameList {
    AnimFrame[] items = new AnimFrame[0];
    int size;

    public final FrameList init() {
        return this;
    }

    public final AnimFrame get(int i) {
        return this.items[i];
    }

    public final void add(AnimFrame item) {
        // A full array grows to size * 2 + 10 slots, giving 0, 10, 30, 70.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (AnimFrame[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, AnimFrame.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    public final int size() {
        return this.size;
    }
}
