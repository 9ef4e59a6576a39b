package com.solvelix.adventuresmash;

/**
 * First-in first-out queue of ints in a growing ring buffer. get(0) is the head, the next value
 * poll returns.
 */
class IntQueue {
    int[] items = new int[0];
    int head = 0;
    int size = 0;

    public final IntQueue init() {
        return this;
    }

    /**
     * Empties the queue but keeps the capacity.
     */
    public final IntQueue clear() {
        this.head = 0;
        this.size = 0;
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final int count() {
        return this.size;
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    public final void push(int value) {
        if (this.size == this.items.length) {
            int[] grown = new int[this.size * 2 + 10];
            for (int i = 0; i < this.size; i++) {
                grown[i] = this.items[(this.head + i) % this.items.length];
            }
            this.items = grown;
            this.head = 0;
        }
        this.items[(this.head + this.size) % this.items.length] = value;
        this.size++;
    }

    public final void add(int value) {
        this.push(value);
    }

    /**
     * Removes and returns the head. The queue must not be empty.
     */
    public final int poll() {
        if (this.size == 0) {
            StringUtils.fail("Queue is empty");
        }
        int value = this.items[this.head];
        this.head = (this.head + 1) % this.items.length;
        this.size--;
        return value;
    }

    /**
     * i counts from the head and must be below size.
     */
    public final int get(int i) {
        return this.items[(this.head + i) % this.items.length];
    }
}
