/*
 * Array-backed list of FacebookRequest, in insertion order: add appends and grows the array when
 * it is full, remove shifts later items left, and clear nulls the used slots but keeps the
 * capacity.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of FacebookRequest.
 */
class RequestList {
    FacebookRequest[] items = new FacebookRequest[0];
    int size;

    public final int size() {
        return this.size;
    }

    public final FacebookRequest get(int i) {
        return this.items[i];
    }

    public final void add(FacebookRequest item) {
        // Growth to size*2+10: an empty list gets 10 slots, and a full list of 10 grows to 30.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (FacebookRequest[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, FacebookRequest.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Later entries shift left, so order is kept.
     */
    public final void remove(int i) {
        while (i < this.size - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        // i must be below size; clearing the freed last slot drops its stale reference.
        this.size--;
        this.items[this.size] = null;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
