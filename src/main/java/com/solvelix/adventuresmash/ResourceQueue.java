/*
 * Array-backed FIFO of CachedResource: add appends at the end, removeFirst takes index 0 and
 * shifts the rest down, and removeAt drops any index while keeping order.
 */
package com.solvelix.adventuresmash;

/**
 * Ordered queue of CachedResource: downloads waiting to start, and those running.
 */
class ResourceQueue {
    CachedResource[] items = new CachedResource[0];
    int size;

    public final ResourceQueue init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final CachedResource get(int i) {
        return this.items[i];
    }

    public final void add(CachedResource item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // When the array is full it grows to size*2+10; for example, a full queue of 10 grows
            // to 30 slots.
            this.items = (CachedResource[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, CachedResource.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Shifts later entries left, so order is kept.
     */
    public final void removeAt(int i) {
        // Each removal copies every later entry, so taking from the front costs time proportional
        // to size.
        while (i < this.size - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.size--;
        this.items[this.size] = null;
    }

    /**
     * The queue must not be empty; otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    public final CachedResource removeFirst() {
        CachedResource val = this.items[0];
        removeAt(0);
        return val;
    }
}
