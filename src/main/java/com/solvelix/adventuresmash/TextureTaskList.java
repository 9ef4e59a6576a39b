/*
 * A growable array of TextureRequest entries with a separate live count. add appends and grows the
 * array when it is full; clear drops every entry but keeps the capacity for reuse.
 */
package com.solvelix.adventuresmash;

/**
 * Per-frame queue of TextureRequest, run and cleared by AssetManager.update.
 */
class TextureTaskList {
    TextureRequest[] items = new TextureRequest[0];
    int size;

    public final TextureTaskList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final TextureRequest get(int i) {
        return this.items[i];
    }

    public final void add(TextureRequest item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // The new capacity is size*2+10: 0 becomes 10, 10 becomes 30, 30 becomes 70.
            this.items = (TextureRequest[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, TextureRequest.class);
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
