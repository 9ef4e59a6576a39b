package com.solvelix.adventuresmash;

/**
 * Node of an IntKeyMap.
 */
class IntKeyNode<V, N extends IntKeyNode<V, N>> extends TreeLinks<N> {
    int key = 0;
    V value = null;
}
