package com.solvelix.adventuresmash;

/**
 * Walks an AbilityNode chain via nextNode; next throws NullPointerException once hasNext is false.
 */
class NodeStackGear {
    AbilityNode current = null;

    public final NodeStackGear start(AbilityNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final Gear next() {
        AbilityNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
