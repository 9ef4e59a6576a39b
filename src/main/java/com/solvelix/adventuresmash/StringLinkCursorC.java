/*
 * Steps its own head along an OmNode chain, returning each node's label; nextValue throws on a
 * null head, so check hasNext first.
 */
package com.solvelix.adventuresmash;

class StringLinkCursorC {
    OmNode head = null;

    public final StringLinkCursorC setHead(OmNode head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {

        return head != null;
    }

    public final String nextValue() {

        OmNode current = head;

        head = head.nextNode();

        return current.label;
    }

}
