package com.solvelix.adventuresmash;

class GearQueue {
  public final GearQueue setHead(AbilityNode node) {
    this.head = node;
    return this;
  }

  AbilityNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final AbilityNode pop() {
    AbilityNode current = this.head;
    // Throws NullPointerException when empty; call hasHead before popping.
    this.head = this.head.nextNode();
    return current;
  }
}
