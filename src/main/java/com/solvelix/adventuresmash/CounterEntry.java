package com.solvelix.adventuresmash;

/**
 * Node of SortedStringPoolBase: a named int counter.
 */
class CounterEntry extends StringKeyNode<Integer, CounterEntry> {
    public final String getKey() {
        return label;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
