/*
 * A growable array of StringResultCallback with a separate live count. Entries are only appended,
 * and the list has no remove or clear. get does not check its index against size.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of StringResultCallback.
 */
class StringCallbackList {
    StringResultCallback[] items = new StringResultCallback[0];
    int size;

    public final StringCallbackList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final StringResultCallback get(int i) {
        return this.items[i];
    }

    public final void add(StringResultCallback item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // The new capacity is size*2+10: from 0 to 10, then 30, then 70.
            this.items = (StringResultCallback[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, StringResultCallback.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
