/*
 * Boolean flags keyed by exact string match, in an array kept in insertion order: set updates an
 * existing name or appends a new node, contains reads a flag, and iterator walks the nodes.
 */
package com.solvelix.adventuresmash;

/**
 * The player's claimed rewards by name ("SWAP", "SHUFFLE", ...), each with a flag, in the order
 * first set.
 */
class RewardSet {
    RewardSet.Node[] items = new RewardSet.Node[0];
    int size;

    static class Node {
        String name;
        boolean value;

        public final String getName() {
            return this.name;
        }
    }

    public final RewardSet init() {
        return this;
    }

    public final int size() {
        return this.size;
    }

    public final RewardSet.Node get(int i) {
        return this.items[i];
    }

    public final boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * A linear scan with compareTo keeps each name at most once, so a lookup costs time
     * proportional to size.
     */
    public final void set(String name, boolean value) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i].name.compareTo(name) == 0) {
                this.items[i].value = value;
                return;
            }
        }
        // When the array is full it grows to size*2+10, so it holds 10 slots after the first add.
        if (this.size == StringUtils.arrayLength(this.items)) {
            this.items = (RewardSet.Node[]) StringUtils.resizeArray(this.items, this.size * 2 + 10, RewardSet.Node.class);
        }
        RewardSet.Node node = new RewardSet.Node();
        node.name = name;
        node.value = value;
        this.items[this.size] = node;
        this.size++;
    }

    /**
     * An unknown name and a name set to false both give false, so contains can't tell the two
     * apart.
     */
    public final boolean contains(String name) {
        for (int i = 0; i < this.size; i++) {
            if (this.items[i].name.compareTo(name) == 0) {
                return this.items[i].value;
            }
        }
        return false;
    }

    /**
     * Nulls the slots from the last back to the first and keeps the capacity.
     */
    public final void clear() {
        while (this.size > 0) {
            this.size--;
            this.items[this.size] = null;
        }
    }

    public final RewardIterator iterator() {
        return new RewardIterator().init(this);
    }
}
