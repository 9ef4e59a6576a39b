package com.solvelix.adventuresmash;

class BackgroundQueue {
  public final BackgroundQueue setHead(AnimatorNode node) {
    this.head = node;
    return this;
  }

  AnimatorNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final AnimatorNode pop() {
    AnimatorNode current = this.head;
    // Throws NullPointerException when empty; call hasHead before popping.
    this.head = this.head.nextNode();
    return current;
  }
}
