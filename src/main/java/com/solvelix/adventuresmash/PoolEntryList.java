/*
 * Growable list of PoolEntry used mostly as a stack: push adds to the end, pop takes from the end,
 * and get reads any live index below size.
 */
package com.solvelix.adventuresmash;

class PoolEntryList {
    static PoolEntry emptyValue = null;
    PoolEntry[] items;
    int count;

    public PoolEntryList() {
        this.items = new PoolEntry[0];
        this.count = 0;
    }

    public final PoolEntryList build() {
        return this;
    }

    public final PoolEntry get(int i) {
        return this.items[i];
    }

    /**
     * Capacity grows to count*2+10 each time the array is full: 0, 10, 30, 70.
     */
    public final void push(PoolEntry item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (PoolEntry[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, PoolEntry.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Requires a non-empty list; the emptied slot is set to null so the list no longer holds that
     * entry.
     */
    public final PoolEntry pop() {
        this.count -= 1;
        PoolEntry val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }

    public final int size() {
        return this.count;
    }

    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }
}
