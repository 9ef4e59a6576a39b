package com.solvelix.adventuresmash;

/**
 * SoundInstance list: the free instances of SoundInstance.pool, and the sounds a SpineActor plays.
 */
class SoundQueue {
    SoundInstance[] items = new SoundInstance[0];
    int size;

    public final SoundQueue init() {
        return this;
    }

    public final SoundQueue self() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void push(SoundInstance item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (SoundInstance[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, SoundInstance.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Removes and returns the last entry; the stack must not be empty.
     */
    public final SoundInstance pop() {
        this.size--;
        SoundInstance val = this.items[this.size];
        this.items[this.size] = null;
        return val;
    }

    public final int count() {
        return this.size;
    }

    public final SoundInstance get(int i) {
        return this.items[i];
    }

    public final void add(SoundInstance item) {
        push(item);
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
