package com.solvelix.adventuresmash;

/**
 * Node of a StringKeyMap: the key is label.
 */
class StringKeyNode<V, N extends StringKeyNode<V, N>> extends TreeLinks<N> {
    String label = "";
    V value = null;
}
