/*
 * Walks an ItemNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class ItemNodeQueue {
  public final ItemNodeQueue setHead(ItemNode node) {
    this.head = node;
    return this;
  }

  ItemNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final ItemNode pop() {
    ItemNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
