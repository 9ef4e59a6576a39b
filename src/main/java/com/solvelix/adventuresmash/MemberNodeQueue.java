/*
 * Walks a MemberNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class MemberNodeQueue {
  public final MemberNodeQueue setHead(MemberNode node) {
    this.head = node;
    return this;
  }

  MemberNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final MemberNode pop() {
    MemberNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
