package com.solvelix.adventuresmash;

/**
 * Map from String keys to values, kept as a red-black tree ordered by compareKeys (the
 * subclasses give the order through compareKeys or compare). get answers empty for a missing key.
 */
abstract class StringKeyMap<V, N extends StringKeyNode<V, N>> extends LinkedTree<N> {
    V empty = null;

    abstract N newNode();

    public int compareKeys(String left, String right) {
        return compare(left, right);
    }

    public int compare(String left, String right) {
        return left.compareTo(right);
    }

    public final StringKeyMap<V, N> init() {
        clear();
        return this;
    }

    public final StringKeyMap<V, N> asTree() {
        return init();
    }

    public final N findNode(String key) {
        N node = root;
        while (node != null) {
            int order = compareKeys(key, node.label);
            if (order == 0) {
                break;
            }
            node = order < 0 ? node.leftChild : node.rightChild;
        }
        return node;
    }

    public final V get(String key) {
        N node = findNode(key);
        return node != null ? node.value : empty;
    }

    public final boolean contains(String key) {
        return findNode(key) != null;
    }

    public final boolean containsKey(String key) {
        return findNode(key) != null;
    }

    /**
     * Inserts the key, or with replace also gives an existing key the new value; true when a new
     * key was inserted.
     */
    final boolean store(String key, V value, boolean replace) {
        N node = root;
        N parent = null;
        int order = 0;
        while (node != null) {
            order = compareKeys(key, node.label);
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
        node.label = key;
        node.value = value;
        link(node, parent, order);
        return true;
    }

    public final boolean put(String key, V value) {
        return store(key, value, true);
    }

    public final boolean set(String key, V value) {
        return store(key, value, true);
    }

    /**
     * Leaves an existing key's value unchanged.
     */
    public final boolean add(String key, V value) {
        return store(key, value, false);
    }

    /**
     * Returns the removed value, or empty when the key was missing.
     */
    public final V remove(String key) {
        N node = findNode(key);
        if (node == null) {
            return empty;
        }
        unlink(node);
        return node.value;
    }
}
