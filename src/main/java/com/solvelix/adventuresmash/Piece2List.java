/*
 * Growable list of Piece2 with indexed reads, appends, order-keeping removal, clear, and iteration
 * through a Piece2Iterator from toList.
 */
package com.solvelix.adventuresmash;

class Piece2List {
    static Piece2 emptyValue = null;
    Piece2[] items;
    int count;

    public Piece2List() {
        this.items = new Piece2[0];
        this.count = 0;
    }

    public final Piece2List build() {
        return this;
    }

    public final Piece2 get(int i) {
        return this.items[i];
    }

    /**
     * When count reaches capacity, the array is replaced by one of count*2+10 slots.
     */
    public final void push(Piece2 item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (Piece2[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, Piece2.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final int size() {
        return this.count;
    }

    /**
     * Moves each item after i one place left, e.g. removing index 1 from [A,B,C] gives [A,C], then
     * nulls the freed last slot; i must be within 0..count-1.
     */
    public final void removeAt(int i) {
        for (int i2 = i; i2 < this.count - 1; i2++) {
            this.items[i2] = this.items[i2 + 1];
        }
        this.count--;
        this.items[this.count] = emptyValue;
    }

    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }

    public final Piece2Iterator toList() {
        return new Piece2Iterator().init(this);
    }
}
