package com.solvelix.adventuresmash;

/**
 * Node of the IntKeyMaps whose values need no node class of their own.
 */
class IntValueNode<V> extends IntKeyNode<V, IntValueNode<V>> {
}
