/*
 * Walks a SegmentNode chain: pop returns the head and moves to nextNode; check hasHead first,
 * since an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class SegmentNodeQueue {
  public final SegmentNodeQueue setHead(SegmentNode node) {
    this.head = node;
    return this;
  }

  SegmentNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final SegmentNode pop() {
    SegmentNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
