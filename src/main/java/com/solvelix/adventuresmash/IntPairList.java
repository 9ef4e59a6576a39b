/*
 * Keeps IntPair entries in order in a growing array, adding at the end or inserting at an index;
 * clear empties it but keeps its capacity.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of IntPair.
 */
class IntPairList {
    IntPair[] items = new IntPair[0];
    int size;

    public final IntPairList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final IntPair get(int i) {
        return this.items[i];
    }

    public final void add(IntPair item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (IntPair[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, IntPair.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Puts item at index and shifts the later entries right.
     */
    public final void insert(int index, IntPair item) {
        // Adding first makes room for one more. Example: for [A, B, C], insert(1, X) gives [A, B,
        // C, X], the loop shifts to [A, B, B, C], then X goes in to make [A, X, B, C]; index must
        // lie from 0 to size.
        this.add(item);
        for (int i = this.size - 1; i > index; i--) {
            this.items[i] = this.items[i - 1];
        }
        this.items[index] = item;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            // Nulling the used slots drops the list's references to the removed pairs.
            this.items[i] = null;
        }
        this.size = 0;
    }
}
