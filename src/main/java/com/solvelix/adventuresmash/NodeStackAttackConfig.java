package com.solvelix.adventuresmash;

/**
 * Walks an AttackConfigNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackAttackConfig {
    AttackConfigNode current = null;

    public final NodeStackAttackConfig start(AttackConfigNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final AttackConfig next() {
        AttackConfigNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
