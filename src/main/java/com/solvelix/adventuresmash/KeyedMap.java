package com.solvelix.adventuresmash;

/**
 * Map kept as a red-black tree of its nodes in key order; get answers empty for a missing key.
 */
abstract class KeyedMap<K, V, N extends KeyedNode<V, N>> extends LinkedTree<N> {
    V empty = null;

    abstract N newNode();

    /**
     * The sign orders key against the node's key; 0 is a match.
     */
    abstract int order(K key, N node);

    abstract void setKey(N node, K key);

    public final KeyedMap<K, V, N> init() {
        clear();
        return this;
    }

    public final N findNode(K key) {
        N node = root;
        while (node != null) {
            int order = order(key, node);
            if (order == 0) {
                break;
            }
            node = order < 0 ? node.leftChild : node.rightChild;
        }
        return node;
    }

    public final V get(K key) {
        N node = findNode(key);
        return node != null ? node.value : empty;
    }

    public final boolean contains(K key) {
        return findNode(key) != null;
    }

    public final boolean containsKey(K key) {
        return findNode(key) != null;
    }

    /**
     * Inserts the key, or with replace also gives an existing key the new value; true when a new
     * key was inserted.
     */
    final boolean store(K key, V value, boolean replace) {
        N node = root;
        N parent = null;
        int order = 0;
        while (node != null) {
            order = order(key, node);
            if (order == 0) {
                if (replace) {
                    node.value = value;
                }
                return false;
            }
            parent = node;
            node = order < 0 ? node.leftChild : node.rightChild;
        }
        node = newNode();
        setKey(node, key);
        node.value = value;
        link(node, parent, order);
        return true;
    }

    public final boolean put(K key, V value) {
        return store(key, value, true);
    }

    public final boolean set(K key, V value) {
        return store(key, value, true);
    }

    /**
     * Leaves an existing key's value unchanged.
     */
    public final boolean add(K key, V value) {
        return store(key, value, false);
    }

    /**
     * Returns the removed value, or empty when the key was missing.
     */
    public final V remove(K key) {
        N node = findNode(key);
        if (node == null) {
            return empty;
        }
        unlink(node);
        return node.value;
    }
}
