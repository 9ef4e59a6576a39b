package com.solvelix.adventuresmash;

/**
 * IntKeyMap whose values need no node class of their own.
 */
abstract class IntValueMap<V> extends IntKeyMap<V, IntValueNode<V>> {
    final IntValueNode<V> newNode() {
        return new IntValueNode<V>();
    }
}
