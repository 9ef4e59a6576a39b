package com.solvelix.adventuresmash;

/**
 * KeyedMap of int keys, ordered by the sign of subtract.
 */
abstract class IntKeyMap<V, N extends IntKeyNode<V, N>> extends KeyedMap<Integer, V, N> {
    public abstract int subtract(int left, int right);

    final int order(Integer key, N node) {
        return subtract(key, node.key);
    }

    final void setKey(N node, Integer key) {
        node.key = key;
    }
}
