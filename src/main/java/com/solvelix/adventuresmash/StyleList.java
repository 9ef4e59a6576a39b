/*
 * A growable array of DialogAction with a separate live count. add appends and grows the array
 * when it is full, set replaces a slot, and remove closes the gap by shifting later entries down.
 * The slots from size up are always kept null.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of a level's story actions (DialogAction), in file order.
 */
class StyleList {
    DialogAction[] items = new DialogAction[0];
    int size;

    public final StyleList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final DialogAction get(int i) {
        return this.items[i];
    }

    public final void set(int i, DialogAction item) {
        // Replaces in place; size is unchanged, so i should already be below size.
        this.items[i] = item;
    }

    public final void add(DialogAction item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // The new capacity is size*2+10: from 0 to 10, then 30, then 70.
            this.items = (DialogAction[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, DialogAction.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Later entries shift left, so order is kept.
     */
    public final void remove(int i) {
        // Example: remove(1) with size 4 copies items[2] into 1 and items[3] into 2, then size
        // becomes 3 and items[3] is nulled.
        while (i < this.size - 1) {
            this.items[i] = this.items[i + 1];
            i++;
        }
        this.size--;
        // The last slot now holds a duplicate of the entry before it, so it is cleared.
        this.items[this.size] = null;
    }

    public final void clear() {
        // Walks down from the end, nulling each slot; the capacity stays.
        while (this.size > 0) {
            this.size--;
            this.items[this.size] = null;
        }
    }

    public final StyleIterator iterator() {
        return new StyleIterator().init(this);
    }
}
