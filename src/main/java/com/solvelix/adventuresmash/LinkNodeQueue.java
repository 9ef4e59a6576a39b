/*
 * Walks a LinkNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class LinkNodeQueue {
  public final LinkNodeQueue setHead(LinkNode node) {
    this.head = node;
    return this;
  }

  LinkNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final LinkNode pop() {
    LinkNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
