/*
 * Stack of EffectSet on a growable array: push appends, pop removes and returns the most recent
 * entry and nulls its slot, and isEmpty guards pop.
 */
package com.solvelix.adventuresmash;

class MsStack {
    static EffectSet emptyValue = null;
    EffectSet[] items;
    int count;

    public MsStack() {
        this.items = new EffectSet[0];
        this.count = 0;
    }

    public final MsStack build() {
        return this;
    }

    /**
     * A full array is replaced by one of count*2+10 slots, so the first push allocates 10.
     */
    public final void push(EffectSet item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (EffectSet[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, EffectSet.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final EffectSet pop() {
        this.count -= 1;
        EffectSet val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }
}
