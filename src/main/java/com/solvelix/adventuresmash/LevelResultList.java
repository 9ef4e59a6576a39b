/*
 * Keeps LevelResult entries in insertion order in an array that grows when full. removeAt closes
 * the gap without reordering, and iterator walks the entries through a LevelResultIterator.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of LevelResult.
 */
class LevelResultList {
    LevelResult[] items = new LevelResult[0];
    int size;

    public final LevelResultList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final LevelResult get(int i) {
        return this.items[i];
    }

    public final void add(LevelResult item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // A full array grows to size*2+10; with 10 entries, the next add makes room for 30.
            this.items = (LevelResult[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, LevelResult.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Later entries shift left, so order is kept.
     */
    public final void removeAt(int i) {
        while (i < this.size - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.size--;
        // The last slot is nulled after the shift so it no longer holds the moved entry.
        this.items[this.size] = null;
    }

    public final LevelResultIterator iterator() {
        return new LevelResultIterator().init(this);
    }
}
