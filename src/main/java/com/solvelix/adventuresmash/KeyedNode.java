package com.solvelix.adventuresmash;

/**
 * Node of a KeyedMap; the subclasses add the key.
 */
class KeyedNode<V, N extends KeyedNode<V, N>> extends TreeLinks<N> {
    V value = null;
}
