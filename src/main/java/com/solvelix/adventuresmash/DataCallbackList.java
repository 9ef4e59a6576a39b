/*
 * Holds callbacks in an array that keeps spare capacity: size counts the used slots, and slots
 * past it are unused.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of DataResultCallback.
 */
class DataCallbackList {
    DataResultCallback[] items = new DataResultCallback[0];
    int size;

    public final DataCallbackList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    /**
     * Nothing checks i against size, so callers keep i below size().
     */
    public final DataResultCallback get(int i) {
        return this.items[i];
    }

    public final void add(DataResultCallback item) {
        // A full array grows to size * 2 + 10 slots, so capacity goes 0, 10, 30, 70.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (DataResultCallback[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, DataResultCallback.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
