/*
 * Growable list of TransitionAction with indexed reads, stack-style push and pop, clear, and an
 * ActionIterator over it from toList; vacated slots are reset to null.
 */
package com.solvelix.adventuresmash;

class TransitionActionList {
    static TransitionAction emptyValue = null;
    TransitionAction[] items;
    int count;

    public TransitionActionList() {
        this.items = new TransitionAction[0];
        this.count = 0;
    }

    public final TransitionActionList build() {
        return this;
    }

    public final TransitionAction get(int i) {
        return this.items[i];
    }

    /**
     * Resizes to count*2+10 whenever count equals the array length, so the first push allocates 10
     * slots.
     */
    public final void push(TransitionAction item) {
        if ((this.count == StringUtils.arrayLength(this.items))) {
            this.items = (TransitionAction[]) StringUtils.resizeArray(this.items, (this.count * 2) + 10, TransitionAction.class);
        }
        this.items[this.count] = item;
        this.count++;
    }

    public final boolean isEmpty() {
        return this.count == 0;
    }

    /**
     * Precondition: the list is not empty.
     */
    public final TransitionAction pop() {
        this.count -= 1;
        TransitionAction val = this.items[this.count];
        this.items[this.count] = emptyValue;
        return val;
    }

    public final int size() {
        return this.count;
    }

    /**
     * Only the live prefix is nulled; the array keeps its capacity for later pushes.
     */
    public final void clear() {
        for (int i = 0; i < this.count; i++) {
            this.items[i] = emptyValue;
        }
        this.count = 0;
    }

    public final ActionIterator toList() {
        return new ActionIterator().init(this);
    }
}
