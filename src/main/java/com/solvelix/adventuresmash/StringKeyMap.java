package com.solvelix.adventuresmash;

/**
 * KeyedMap of String keys, ordered by compareKeys (the subclasses give the order through
 * compareKeys or compare).
 */
abstract class StringKeyMap<V, N extends StringKeyNode<V, N>> extends KeyedMap<String, V, N> {
    public int compareKeys(String left, String right) {
        return compare(left, right);
    }

    public int compare(String left, String right) {
        return left.compareTo(right);
    }

    final int order(String key, N node) {
        return compareKeys(key, node.label);
    }

    final void setKey(N node, String key) {
        node.label = key;
    }

    public final StringKeyMap<V, N> asTree() {
        init();
        return this;
    }
}
