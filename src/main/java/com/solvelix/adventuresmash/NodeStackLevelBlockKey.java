package com.solvelix.adventuresmash;

/**
 * Walks a PieceTypeKeyNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackLevelBlockKey {
    PieceTypeKeyNode current = null;

    public final NodeStackLevelBlockKey start(PieceTypeKeyNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LevelBlock next() {
        PieceTypeKeyNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
