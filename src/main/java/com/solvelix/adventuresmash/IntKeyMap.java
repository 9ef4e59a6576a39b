package com.solvelix.adventuresmash;

/**
 * Map from int keys to values, kept as a red-black tree ordered by compareKeys (the
 * subclasses give the order through compareKeys or compare). get answers empty for a missing key.
 */
abstract class IntKeyMap<V, N extends IntKeyNode<V, N>> extends LinkedTree<N> {
    V empty = null;

    abstract N newNode();

    public abstract int subtract(int left, int right);

    public final IntKeyMap<V, N> init() {
        clear();
        return this;
    }

    public final N findNode(int key) {
        N node = root;
        while (node != null) {
            int order = subtract(key, node.key);
            if (order == 0) {
                break;
            }
            node = order < 0 ? node.leftChild : node.rightChild;
        }
        return node;
    }

    public final V get(int key) {
        N node = findNode(key);
        return node != null ? node.value : empty;
    }

    public final boolean contains(int key) {
        return findNode(key) != null;
    }

    public final boolean containsKey(int key) {
        return findNode(key) != null;
    }

    /**
     * Inserts the key, or with replace also gives an existing key the new value; true when a new
     * key was inserted.
     */
    final boolean store(int key, V value, boolean replace) {
        N node = root;
        N parent = null;
        int order = 0;
        while (node != null) {
            order = subtract(key, node.key);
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
        node.key = key;
        node.value = value;
        link(node, parent, order);
        return true;
    }

    public final boolean put(int key, V value) {
        return store(key, value, true);
    }

    public final boolean set(int key, V value) {
        return store(key, value, true);
    }

    /**
     * Leaves an existing key's value unchanged.
     */
    public final boolean add(int key, V value) {
        return store(key, value, false);
    }

    /**
     * Returns the removed value, or empty when the key was missing.
     */
    public final V remove(int key) {
        N node = findNode(key);
        if (node == null) {
            return empty;
        }
        unlink(node);
        return node.value;
    }
}
