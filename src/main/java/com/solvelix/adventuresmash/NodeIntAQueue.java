/*
 * Walks a NodeIntA chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class NodeIntAQueue {
  public final NodeIntAQueue setHead(NodeIntA node) {
    this.head = node;
    return this;
  }

  NodeIntA head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final NodeIntA pop() {
    NodeIntA current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
