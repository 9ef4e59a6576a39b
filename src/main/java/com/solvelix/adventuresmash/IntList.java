/*
 * Appends ints to an array that grows when full and can be used as a stack through removeLast;
 * reset and clear both empty it but keep its capacity.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of ints.
 */
class IntList {
    int[] items = new int[0];
    int size;

    public final IntList reset() {
        this.size = 0;
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final int get(int i) {
        return this.items[i];
    }

    public final void set(int i, int value) {
        this.items[i] = value;
    }

    public final void add(int value) {
        if (this.size == this.items.length) {
            // Capacity goes 0, 10, 30, 70 as the array fills.
            this.items = (int[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, int.class);
        }
        this.items[this.size] = value;
        this.size++;
    }

    /**
     * The list must not be empty.
     */
    public final int removeLast() {
        this.size--;
        // The removed value stays in the array until a later add writes over it.
        return this.items[this.size];
    }

    public final void clear() {
        this.size = 0;
    }
}
