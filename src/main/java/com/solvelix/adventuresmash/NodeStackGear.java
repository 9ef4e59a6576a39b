package com.solvelix.adventuresmash;

/**
 * Walks a GearNode chain via nextNode; next throws NullPointerException once hasNext is false.
 */
class NodeStackGear {
    GearNode current = null;

    public final NodeStackGear start(GearNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final Gear next() {
        GearNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
