package com.solvelix.adventuresmash;

abstract class SortedStringIndexBBase extends StringKeyMap<Integer, StringValueNode<Integer>> {
    SortedStringIndexBBase() {
        empty = 0;
    }

    final StringValueNode<Integer> newNode() {
        return new StringValueNode<Integer>();
    }

    /**
     * 0 when the key is missing.
     */
    public final int find(String key) {
        return get(key);
    }

    /**
     * Ids count from 1, so 0 can stand for none.
     */
    public final int nextId() {
        return size() + 1;
    }
}
