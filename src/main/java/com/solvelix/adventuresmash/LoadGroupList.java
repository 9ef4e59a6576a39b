/*
 * Items sit in an array that grows when full and that never shrinks; the list has no removal, so
 * size only rises.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of LoadGroup, the groups waiting for one resource.
 */
class LoadGroupList {
    LoadGroup[] items = new LoadGroup[0];
    int size;

    public final LoadGroupList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final LoadGroup get(int i) {
        return this.items[i];
    }

    public final void add(LoadGroup item) {
        // When full, capacity grows to size*2+10, so it goes 0, 10, 30, 70 as items are added.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (LoadGroup[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, LoadGroup.class);
        }
        this.items[this.size] = item;
        this.size++;
    }
}
