/*
 * Holds PairCallbacks in an array that get reads by an index below size.
 */
package com.solvelix.adventuresmash;

/**
 * Growable list of PairCallback.
 */
class PairCallbackList {
    PairCallback[] items = new PairCallback[0];
    int size;

    public final int size() {
        return this.size;
    }

    public final PairCallback get(int i) {
        return this.items[i];
    }
}
