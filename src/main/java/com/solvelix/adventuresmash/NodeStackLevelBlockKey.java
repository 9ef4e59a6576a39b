package com.solvelix.adventuresmash;

/**
 * Walks a LevelBlockKeyNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackLevelBlockKey {
    LevelBlockKeyNode current = null;

    public final NodeStackLevelBlockKey start(LevelBlockKeyNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LevelBlock next() {
        LevelBlockKeyNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
