/*
 * Steps its own head along an OrderNode chain, returning each node's rank; nextValue throws on a
 * null head, so check hasNext first.
 */
package com.solvelix.adventuresmash;

class IntLinkCursorD {
    OrderNode head = null;

    public final IntLinkCursorD setHead(OrderNode head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {

        return head != null;
    }

    public final int nextValue() {

        OrderNode current = head;

        head = head.nextNode();

        return current.rank;
    }

}
