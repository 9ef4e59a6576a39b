/*
 * A growable array of LoadRequest entries with a separate live count. add appends and grows the
 * array when it is full; clear drops the entries but keeps the capacity.
 */
package com.solvelix.adventuresmash;

/**
 * Per-frame queue of LoadRequest, run and cleared by AssetManager.update.
 */
class SpriteTaskList {
    LoadRequest[] items = new LoadRequest[0];
    int size;

    public final SpriteTaskList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final LoadRequest get(int i) {
        return this.items[i];
    }

    public final void add(LoadRequest item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // The new capacity is size*2+10: 0 becomes 10, 10 becomes 30, 30 becomes 70.
            this.items = (LoadRequest[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, LoadRequest.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    public final void clear() {
        // Nulls each used slot so no request stays referenced after clearing.
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
