package com.solvelix.adventuresmash;

/**
 * Walks an TileTypeNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackAttackConfig {
    TileTypeNode current = null;

    public final NodeStackAttackConfig start(TileTypeNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final AttackConfig next() {
        TileTypeNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
