/*
 * Walks a CellNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class CellNodeQueue {
  public final CellNodeQueue setHead(CellNode node) {
    this.head = node;
    return this;
  }

  CellNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final CellNode pop() {
    CellNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
