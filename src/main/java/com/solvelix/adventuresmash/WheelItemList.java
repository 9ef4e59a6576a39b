/*
 * Growable array of WheelItemRule: add appends, growing capacity to size * 2 + 10 when full (10,
 * then 30, 70), and get does no range check.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of WheelItemRule.
 */
class WheelItemList {
    WheelItemRule[] items = new WheelItemRule[0];
    int size;

    public final WheelItemList build() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final WheelItemRule get(int i) {
        return this.items[i];
    }

    public final void add(WheelItemRule item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (WheelItemRule[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, WheelItemRule.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
