/*
 * Walks a LevelRecordNode chain. start sets the head, hasNext tests for null, and next returns
 * each value while stepping via nextNode.
 */
package com.solvelix.adventuresmash;

class NodeStackLevelRecord {
    LevelRecordNode current = null;

    public final NodeStackLevelRecord start(LevelRecordNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LevelRecord next() {
        LevelRecordNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
