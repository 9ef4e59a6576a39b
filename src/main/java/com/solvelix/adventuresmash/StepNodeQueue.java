/*
 * Walks a StepNode chain: pop returns the head and moves to nextNode; check hasHead first, since
 * an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class StepNodeQueue {
  public final StepNodeQueue setHead(StepNode node) {
    this.head = node;
    return this;
  }

  StepNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final StepNode pop() {
    StepNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
