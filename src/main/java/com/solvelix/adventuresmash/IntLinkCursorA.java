/*
 * Steps its own head along a NodeIntA chain, returning each node's value; nextValue throws on a
 * null head, so check hasNext first.
 */
package com.solvelix.adventuresmash;

class IntLinkCursorA {
    NodeIntA head = null;

    public final IntLinkCursorA setHead(NodeIntA head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {

        return head != null;
    }

    public final int nextValue() {

        NodeIntA current = head;

        head = head.nextNode();

        return current.value;
    }

}
