package com.solvelix.adventuresmash;

/**
 * Walks a LevelBlockNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackLevelBlock {
    LevelBlockNode current = null;

    public final NodeStackLevelBlock start(LevelBlockNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LevelBlock next() {
        LevelBlockNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
