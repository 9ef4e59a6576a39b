/*
 * Growable list of Rule offering indexed access, stack-style push and pop, order-keeping removal,
 * clear, and a RuleIterator from toList. count marks how many leading slots of items are in use.
 */
package com.solvelix.adventuresmash;

class RuleList {
    static Rule emptyValue = null;
    Rule[] items;
    int count;

    public RuleList() {
        this.items = new Rule[0];
        this.count = 0;
    }

    public final RuleList build() {
        return this;
    }

    public final Rule get(int i) {
        return this.items[i];
    }

    /**
     * A full array is replaced through StringUtils.resizeArray with count*2+10 slots.
     */
    public final void push(Rule item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (Rule[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, Rule.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final RuleIterator toList() {
        return new RuleIterator().init(this);
    }

    /**
     * Shifts the tail left so later rules keep their relative order, e.g. [A,B,C,D] without index
     * 2 gives [A,B,D]; the index must be in 0..count-1.
     */
    public final void removeAt(int i) {
        while (i < this.count - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.count--;
        this.items[this.count] = emptyValue;
    }

    public final int size() {
        return this.count;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    public final Rule pop() {
        this.count -= 1;
        Rule val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }

    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }
}
