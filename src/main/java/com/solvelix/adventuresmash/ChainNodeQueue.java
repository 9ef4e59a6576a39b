/*
 * Walks a ChainNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class ChainNodeQueue {
  public final ChainNodeQueue setHead(ChainNode node) {
    this.head = node;
    return this;
  }

  ChainNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final ChainNode pop() {
    ChainNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
