/*
 * A one-way cursor over a chain of SoundEntryNode. setHead places it, hasHead tells whether a node
 * remains, and pop returns the current node and moves on to its nextNode().
 */
package com.solvelix.adventuresmash;

class SoundEntryCursor {
    SoundEntryNode head = null;

    public final SoundEntryCursor setHead(SoundEntryNode node) {
        this.head = node;
        return this;
    }

    public final boolean hasHead() {
        return this.head != null;
    }

    /**
     * Call only while hasHead is true.
     */
    public final SoundEntryNode pop() {
        SoundEntryNode current = this.head;
        this.head = this.head.nextNode();
        return current;
    }
}
