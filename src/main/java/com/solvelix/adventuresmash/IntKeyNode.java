package com.solvelix.adventuresmash;

/**
 * Node of an IntKeyMap.
 */
class IntKeyNode<V, N extends IntKeyNode<V, N>> extends KeyedNode<V, N> {
    int key = 0;
}
