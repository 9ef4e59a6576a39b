/*
 * Growable list of ListenerAction used both by index and as a stack: push appends, pop takes the
 * newest item, get reads any index below size, and clear empties it while keeping the array for
 * reuse.
 */
package com.solvelix.adventuresmash;

class ListenerActionList {
    static ListenerAction emptyValue = null;
    ListenerAction[] items;
    int count;

    public ListenerActionList() {
        this.items = new ListenerAction[0];
        this.count = 0;
    }

    public final ListenerActionList build() {
        return this;
    }

    public final ListenerAction get(int i) {
        return this.items[i];
    }

    /**
     * When full, the array grows to count*2+10 slots, so a list holding 10 items next grows to 30.
     */
    public final void push(ListenerAction item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (ListenerAction[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, ListenerAction.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Requires a non-empty list; the vacated slot is set to null after its value is read.
     */
    public final ListenerAction pop() {
        this.count -= 1;
        ListenerAction val = this.items[this.count];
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
