/*
 * Walks a KeyNode chain: pop returns the head and moves to nextNode; check hasHead first, since an
 * empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class KeyNodeQueue {
  public final KeyNodeQueue setHead(KeyNode node) {
    this.head = node;
    return this;
  }

  KeyNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final KeyNode pop() {
    KeyNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
