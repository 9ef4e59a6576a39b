/*
 * Walks a RecordNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class RecordNodeQueue {
  public final RecordNodeQueue setHead(RecordNode node) {
    this.head = node;
    return this;
  }

  RecordNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final RecordNode pop() {
    RecordNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
