/*
 * Keeps PooledQuads in a growable array that works both as a list, through get and add, and as a
 * stack, where pop takes the last item added. pop and clear null every slot they free, so the
 * array keeps no reference to quads that have been removed. The capacity is kept.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of PooledQuad.
 */
class QuadPool {
    PooledQuad[] items = new PooledQuad[0];
    int size;

    public final QuadPool init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final PooledQuad get(int i) {
        return this.items[i];
    }

    public final void add(PooledQuad item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // Capacity grows 0, 10, 30, 70 as items are added.
            this.items = (PooledQuad[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, PooledQuad.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * The list must not be empty.
     */
    public final PooledQuad pop() {
        this.size--;
        // On an empty list this read is at index -1 and throws ArrayIndexOutOfBoundsException.
        PooledQuad item = this.items[this.size];
        this.items[this.size] = null;
        return item;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
