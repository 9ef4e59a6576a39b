/*
 * Steps its own head along a LabelNode chain, returning each label; nextValue throws on a null
 * head, so check hasNext first.
 */
package com.solvelix.adventuresmash;

class StringLinkCursorA {
    LabelNode head = null;

    public final StringLinkCursorA setHead(LabelNode head) {

        this.head = head;

        return this;
    }

    public final boolean hasNext() {
        return head != null;
    }

    public final String nextValue() {
        LabelNode temp = head;

        head = head.nextNode();

        return temp.label;
    }

}
