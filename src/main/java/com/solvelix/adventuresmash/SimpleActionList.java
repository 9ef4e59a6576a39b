/*
 * Growable list of SimpleAction that can be read by index, used as a stack through push and pop,
 * emptied with clear, and walked by a SimpleActionIterator built in toList.
 */
package com.solvelix.adventuresmash;

class SimpleActionList {
    static SimpleAction emptyValue = null;
    SimpleAction[] items;
    int count;

    public SimpleActionList() {
        this.items = new SimpleAction[0];
        this.count = 0;
    }

    public final SimpleActionList build() {
        return this;
    }

    public final SimpleAction get(int i) {
        return this.items[i];
    }

    /**
     * A full array is swapped for one of count*2+10 slots, e.g. 10 grows to 30.
     */
    public final void push(SimpleAction item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (SimpleAction[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, SimpleAction.class);
        }
        this.items[this.count] = item;
        this.count++;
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

    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Check isEmpty first; the vacated slot is nulled after the value is read.
     */
    public final SimpleAction pop() {
        this.count -= 1;
        SimpleAction val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }

    public final SimpleActionIterator toList() {
        return new SimpleActionIterator().init(this);
    }
}
