/*
 * Growable list of OfferCondition2 that is filled with push, emptied with clear and walked through
 * an OfferIterator obtained from toList.
 */
package com.solvelix.adventuresmash;

class OfferCondition2List {
    static OfferCondition2 emptyValue = null;
    OfferCondition2[] items;
    int count;

    public OfferCondition2List() {
        this.items = new OfferCondition2[0];
        this.count = 0;
    }

    public final OfferCondition2List build() {
        return this;
    }

    public final void push(OfferCondition2 item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (OfferCondition2[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, OfferCondition2.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    /**
     * Nulls only the first count slots, the only ones push has filled; the array itself is kept
     * for later pushes.
     */
    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Each call creates a separate OfferIterator and hands it this list through init.
     */
    public final OfferIterator toList() {
        return new OfferIterator().init(this);
    }

    public final int size() {
        return this.count;
    }
}
