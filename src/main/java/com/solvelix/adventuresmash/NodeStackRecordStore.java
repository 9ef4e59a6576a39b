/*
 * Walks a RankedNode chain. start sets the head, hasNext tests for null, and next yields each
 * RecordStore and steps via nextNode.
 */
package com.solvelix.adventuresmash;

class NodeStackRecordStore {
    RankedNode current = null;

    public final NodeStackRecordStore start(RankedNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final RecordStore next() {
        RankedNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
