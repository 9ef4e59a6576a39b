package com.solvelix.adventuresmash;

/**
 * StringKeyMap whose values need no node class of their own.
 */
abstract class StringValueMap<V> extends StringKeyMap<V, StringValueNode<V>> {
    final StringValueNode<V> newNode() {
        return new StringValueNode<V>();
    }
}
