package com.solvelix.adventuresmash;

/**
 * Growable list of RopeUpdate, used both for a scene's running emitters and as the shared
 * recycler that take() draws from.
 */
class RopeList {
    RopeUpdate[] items = new RopeUpdate[0];
    int size;

    public final RopeList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final RopeUpdate get(int i) {
        return this.items[i];
    }

    public final void add(RopeUpdate item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (RopeUpdate[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, RopeUpdate.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Removes and returns the last entry; the list must not be empty.
     */
    public final RopeUpdate take() {
        this.size--;
        RopeUpdate val = this.items[this.size];
        this.items[this.size] = null;
        return val;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }

    public final RopeUpdateIterator iterator() {
        return new RopeUpdateIterator().init(this);
    }
}
