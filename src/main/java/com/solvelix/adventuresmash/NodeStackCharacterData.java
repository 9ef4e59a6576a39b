package com.solvelix.adventuresmash;

/**
 * Walks a UnitTypeNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackCharacterData {
    UnitTypeNode current = null;

    public final NodeStackCharacterData start(UnitTypeNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final CharacterData next() {
        UnitTypeNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
