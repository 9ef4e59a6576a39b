/*
 * Iterates a KeyNode chain: start sets the head, hasNext checks for null, and next returns the
 * current value, then advances through nextNode.
 */
package com.solvelix.adventuresmash;

class NodeStackLessonStep {
    KeyNode current = null;

    public final NodeStackLessonStep start(KeyNode node) {
        this.current = node;
        return this;
    }

    public final boolean hasNext() {
        return this.current != null;
    }

    public final LessonStep next() {
        KeyNode node = this.current;
        this.current = this.current.nextNode();
        return node.value;
    }
}
