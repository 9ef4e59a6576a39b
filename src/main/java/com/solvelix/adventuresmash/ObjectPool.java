/*
 * Keeps recycled PooledObjects last-in, first-out in a growable array. push grows the capacity to
 * size * 2 + 10 when the array is full. pop, take and acquire all return the newest entry. size,
 * count and getCount all report the same number, and clear pops until the pool is empty.
 */
package com.solvelix.adventuresmash;

/**
 * Stack of recycled PooledObjects for one pool index (see PooledObject.poolAt); the last one
 * pushed is taken first.
 */
class ObjectPool {
    PooledObject[] items = new PooledObject[0];
    int size;

    public final ObjectPool init() {
        return this;
    }

    public final void push(PooledObject item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (PooledObject[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, PooledObject.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    /**
     * The pool must not be empty.
     */
    public final PooledObject pop() {
        this.size--;
        // On an empty pool this read is at index -1 and throws ArrayIndexOutOfBoundsException.
        PooledObject item = this.items[this.size];
        // Nulling the slot means the pool keeps no reference to an object once it has been handed
        // out.
        this.items[this.size] = null;
        return item;
    }

    public final PooledObject take() {
        return this.pop();
    }

    public final PooledObject acquire() {
        return this.pop();
    }

    public final int size() {
        return this.size;
    }

    public final int count() {
        return this.size;
    }

    public final int getCount() {
        return this.size;
    }

    public final void clear() {
        while (this.size > 0) {
            // Popping one by one nulls each used slot, and the grown capacity is kept.
            this.pop();
        }
    }
}
