/*
 * Walks a LabelNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class LabelNodeQueue {
  public final LabelNodeQueue setHead(LabelNode node) {
    this.head = node;
    return this;
  }

  LabelNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final LabelNode pop() {
    LabelNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
