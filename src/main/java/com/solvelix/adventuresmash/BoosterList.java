/*
 * Holds boosters in an array that grows when full; size counts the filled prefix, and iterator
 * hands out a BoosterIterator reading through size and get.
 */
package com.solvelix.adventuresmash;

/**
 * The player's booster slots, by slot index.
 */
class BoosterList {
    Booster[] items = new Booster[0];
    int size;

    public final BoosterList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final Booster get(int i) {
        return this.items[i];
    }

    public final void add(Booster item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // When full, grows to twice the size plus ten, so the empty starting array becomes 10
            // slots, then 30, then 70.
            this.items = (Booster[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, Booster.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    public final BoosterIterator iterator() {
        return new BoosterIterator().init(this);
    }
}
