package com.solvelix.adventuresmash;

/**
 * Node of the StringKeyMaps whose values need no node class of their own.
 */
class StringValueNode<V> extends StringKeyNode<V, StringValueNode<V>> {
    public final V getValue() {
        return value;
    }
}
