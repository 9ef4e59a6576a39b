package com.solvelix.adventuresmash;

/**
 * Walks a PieceTypeNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackLevelBlock {
    PieceTypeNode current = null;

    public final NodeStackLevelBlock start(PieceTypeNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LevelBlock next() {
        PieceTypeNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
