/*
 * Walks a FuNode chain by moving its own head, returning each key; check hasNext first, since
 * nextValue throws on a null head.
 */
package com.solvelix.adventuresmash;

class IntLinkCursorE {
    FuNode head = null;

    public final IntLinkCursorE setHead(FuNode head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {

        return head != null;
    }

    public final int nextValue() {

        FuNode current = head;

        head = head.nextNode();

        return current.key;
    }

}
