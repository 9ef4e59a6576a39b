package com.solvelix.adventuresmash;

/**
 * Walks a list from index 0 up to its current count; the subclass reads the list.
 */
abstract class ArrayCursor<T> {
    int index = 0;

    abstract int count();

    abstract T at(int i);

    public final boolean hasNext() {
        return this.index < this.count();
    }

    /**
     * Call only while hasNext is true.
     */
    public final T next() {
        this.index++;
        return this.at(this.index - 1);
    }
}
