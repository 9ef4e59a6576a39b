package com.solvelix.adventuresmash;

/**
 * Play requests of a SoundEntry that arrive while its sample loads (add/poll, oldest first), and the free PooledEffect2 records (push/pop).
 */
class ItemStack {
    PooledEffect2[] items = new PooledEffect2[0];
    int size;

    public final ItemStack init() {
        return this;
    }

    public final ItemStack self() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void push(PooledEffect2 item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (PooledEffect2[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, PooledEffect2.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Removes and returns the last entry; the stack must not be empty.
     */
    public final PooledEffect2 pop() {
        this.size--;
        PooledEffect2 val = this.items[this.size];
        this.items[this.size] = null;
        return val;
    }

    public final void add(PooledEffect2 item) {
        push(item);
    }

    /**
     * Removes and returns the oldest entry; the list must not be empty.
     */
    public final PooledEffect2 poll() {
        PooledEffect2 val = this.items[0];
        for (int i = 1; i < this.size; i++) {
            this.items[i - 1] = this.items[i];
        }
        this.size--;
        this.items[this.size] = null;
        return val;
    }
}
