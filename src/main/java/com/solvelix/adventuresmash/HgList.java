/*
 * Append-only list of Dimensions on a growable array, read back through toArray.
 */
package com.solvelix.adventuresmash;

class HgList {
    Dimensions[] items;
    int count;

    public HgList() {
        this.items = new Dimensions[0];
        this.count = 0;
    }

    public final HgList build() {
        return this;
    }

    public final void add(Dimensions item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (Dimensions[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, Dimensions.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    /**
     * Copies only the first count entries, so spare capacity never appears in the result; an empty
     * list gives a zero-length array.
     */
    public final Dimensions[] toArray() {
        Dimensions[] array = new Dimensions[this.count];
        for (int i = 0; i < this.count; i++) {
            array[i] = this.items[i];
        }
        return array;
    }
}
