/*
 * Appends FacebookFriend entries to an array that grows on demand and reads them back by index.
 * clear keeps the array for later adds.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of FacebookFriend.
 */
class InviteList {
    FacebookFriend[] items = new FacebookFriend[0];
    int size;

    public final InviteList init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final FacebookFriend get(int i) {
        return this.items[i];
    }

    public final void add(FacebookFriend item) {
        if (this.size == StringUtils.arrayLength(this.items)) {
            // A full array grows to twice the size plus 10, so the first add on the empty array
            // makes room for 10.
            this.items = (FacebookFriend[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, FacebookFriend.class);
        }
        this.items[this.size] = item;
        this.size++;
    }

    public final void clear() {
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }
}
