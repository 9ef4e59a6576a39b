/*
 * A string-keyed map of Integer values held in CounterEntry nodes, with 0 as its empty value. find
 * returns the node itself, remove unlinks a given node, and iterator starts a CounterIterator at
 * the head node.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringPoolBase extends StringKeyMap<Integer, CounterEntry> {
    SortedStringPoolBase() {
        empty = 0;
    }

    final CounterEntry newNode() {
        return new CounterEntry();
    }

    public final CounterEntry find(String key) {
        return findNode(key);
    }

    public final void remove(CounterEntry entry) {
        unlink(entry);
    }

    public final CounterIterator iterator() {
        CounterIterator cursor = new CounterIterator();
        cursor.current = headNode();
        return cursor;
    }
}
