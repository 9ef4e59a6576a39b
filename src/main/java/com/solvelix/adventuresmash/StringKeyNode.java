package com.solvelix.adventuresmash;

/**
 * Node of a StringKeyMap: the key is label.
 */
class StringKeyNode<V, N extends StringKeyNode<V, N>> extends KeyedNode<V, N> {
    String label = "";
}
