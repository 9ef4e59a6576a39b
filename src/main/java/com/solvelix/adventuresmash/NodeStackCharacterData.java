package com.solvelix.adventuresmash;

/**
 * Walks a CharacterDataNode chain via nextNode; next throws NullPointerException once hasNext is
 * false.
 */
class NodeStackCharacterData {
    CharacterDataNode current = null;

    public final NodeStackCharacterData start(CharacterDataNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final CharacterData next() {
        CharacterDataNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
