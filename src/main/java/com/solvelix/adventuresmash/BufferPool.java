/*
 * Stack of ItemStack buffers backed by a growable array: push appends at size, while pop and take
 * remove the last one, so buffers come back in reverse order of return.
 */
package com.solvelix.adventuresmash;

/**
 * Free ItemStack buffers, reused by PooledEffect2.newBuffer.
 */
class BufferPool {
    ItemStack[] items = new ItemStack[0];
    int size;

    public final BufferPool init() {
        return this;
    }

    public final BufferPool self() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void push(ItemStack item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // Growth gives 10, 30, then 70 slots as the pool fills from empty.
            this.items = (ItemStack[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, ItemStack.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * Removes and returns the last entry; the stack must not be empty.
     */
    public final ItemStack pop() {
        this.size--;
        ItemStack val = this.items[this.size];
        // Clears the freed slot so the array keeps no reference to a buffer handed out.
        this.items[this.size] = null;
        return val;
    }

    public final ItemStack take() {
        // Same as pop, so callers check isEmpty first.
        return pop();
    }
}
