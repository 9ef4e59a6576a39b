package com.solvelix.adventuresmash;

class ColorQueue {
  public final ColorQueue setHead(TileTypeNode node) {
    this.head = node;
    return this;
  }

  TileTypeNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final TileTypeNode pop() {
    TileTypeNode current = this.head;
    // Throws NullPointerException when empty; call hasHead before popping.
    this.head = this.head.nextNode();
    return current;
  }
}
