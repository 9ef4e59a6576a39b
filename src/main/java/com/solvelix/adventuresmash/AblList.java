/*
 * Growable array list of PlacementSpec with indexed reads, appends, stack-style pop and
 * order-keeping removal. count marks the live prefix of items, and slots freed by pop, removeAt or
 * clear are set back to null so the list stops holding those objects.
 */
package com.solvelix.adventuresmash;

class AblList {
    static PlacementSpec emptyValue = null;
    PlacementSpec[] items = new PlacementSpec[0];
    int count = 0;

    public final PlacementSpec get(int i) {
        return this.items[i];
    }

    public final AblList build() {
        return this;
    }

    /**
     * When count reaches the array length, requests capacity count*2+10 from
     * StringUtils.resizeArray, so capacity steps 0, 10, 30, 70.
     */
    public final void push(PlacementSpec item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (PlacementSpec[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, PlacementSpec.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isSame(PlacementSpec item, PlacementSpec item2) {
        return item == item2;
    }

    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }

    /**
     * Shifts later items one place left to keep their order, e.g. removing index 0 from [A,B,C]
     * leaves [B,C], then nulls the freed last slot; i must be in 0..count-1.
     */
    public final void removeAt(int i) {
        while (i < this.count - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.count--;
        this.items[this.count] = emptyValue;
    }

    /**
     * Goes through isSame, so only the identical object counts; an equal but distinct object is
     * not found.
     */
    public final boolean contains(PlacementSpec item) {
        boolean contained = false;
        for (int i = 0; i < this.count; i++) {
            if (isSame(this.items[i], item)) {
                contained = true;
                break;
            }
        }
        return contained;
    }

    public final int size() {
        return this.count;
    }

    /**
     * Callers must check isEmpty first, because this reads the slot at count-1.
     */
    public final PlacementSpec pop() {
        this.count -= 1;
        PlacementSpec val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }
}
