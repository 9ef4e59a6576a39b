package com.solvelix.adventuresmash;

/**
 * Growable list of int counts; set past the end grows the list, the new counts starting at 0.
 */
class ItemCounts {
    int[] items = new int[0];
    int size;

    public final ItemCounts init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final int get(int i) {
        return this.items[i];
    }

    public final void set(int i, int count) {
        if (i >= this.items.length) {
            this.items = (int[]) StringUtils.resizeArray(this.items, i * 2 + 10, int.class);
        }
        if (i >= this.size) {
            this.size = i + 1;
        }
        this.items[i] = count;
    }

    public final CountIterator iterator() {
        return new CountIterator().init(this);
    }
}
