/*
 * Keeps fidgets in an array with spare capacity, where count tracks the used slots; add grows the
 * array to count * 2 + 10 when it is full.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of the idle fidgets a character picks from by weight.
 */
class FidgetList {
    Fidget[] items = new Fidget[0];
    int count = 0;

    public final FidgetList init() {
        return this;
    }

    public final void add(Fidget item) {
        // The first add on the empty array allocates 10 slots, and the eleventh grows it to 30.
        if (this.count == StringUtils.arrayLength(this.items)) {
            this.items = (Fidget[]) StringUtils.resizeArray(this.items, this.count * 2 + 10, Fidget.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    /**
     * Nothing checks i against count, so callers keep i below size().
     */
    public final Fidget get(int i) {
        return this.items[i];
    }

    public final int size() {
        return this.count;
    }

    public final FidgetIterator iterator() {
        return new FidgetIterator().init(this);
    }
}
