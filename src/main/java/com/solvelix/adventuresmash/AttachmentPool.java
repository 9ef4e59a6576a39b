/*
 * Keeps spare SpineAttachment objects on a stack for reuse: push adds one on top, growing the
 * array to twice its size plus ten when full, and pop takes back the newest one first.
 */
package com.solvelix.adventuresmash;

/**
 * Free SpineAttachment instances, reused by SpineAttachment.obtain.
 */
class AttachmentPool {
    SpineAttachment[] items = new SpineAttachment[0];
    int size;

    public final AttachmentPool init() {
        return this;
    }

    public final AttachmentPool self() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void push(SpineAttachment item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (SpineAttachment[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, SpineAttachment.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Removes and returns the last entry; the stack must not be empty.
     */
    public final SpineAttachment pop() {
        this.size--;
        SpineAttachment val = this.items[this.size];
        // Clears the slot so the array no longer holds the object that was popped.
        this.items[this.size] = null;
        return val;
    }
}
