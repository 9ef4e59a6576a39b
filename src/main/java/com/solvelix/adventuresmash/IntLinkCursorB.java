/*
 * Walks a NodeIntB chain by moving its own head, returning each value; check hasNext first, since
 * nextValue throws on a null head.
 */
package com.solvelix.adventuresmash;

class IntLinkCursorB {
    NodeIntB head = null;

    public final IntLinkCursorB setHead(NodeIntB head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {
        return head != null;
    }

    public final int nextValue() {

        NodeIntB temp = head;

        head = head.nextNode();

        return temp.value;
    }

}
