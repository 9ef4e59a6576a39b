/*
 * Walks an EntryNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class EntryNodeQueue {
  public final EntryNodeQueue setHead(EntryNode node) {
    this.head = node;
    return this;
  }

  EntryNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final EntryNode pop() {
    EntryNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
