/*
 * Walks a NodeStringB chain by moving its own head, returning each value; check hasNext first,
 * since nextValue throws on a null head.
 */
package com.solvelix.adventuresmash;

class StringLinkCursorB {
    NodeStringB head = null;

    public final StringLinkCursorB setHead(NodeStringB head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {
        return head != null;
    }

    public final String nextValue() {
        NodeStringB temp = head;

        head = head.nextNode();

        return temp.value;
    }

}
