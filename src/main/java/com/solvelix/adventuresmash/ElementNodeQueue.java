/*
 * Walks an ElementNode chain: pop returns the head and moves to nextNode; check hasHead first,
 * since an empty pop throws NullPointerException.
 */
package com.solvelix.adventuresmash;

class ElementNodeQueue {
  public final ElementNodeQueue setHead(ElementNode node) {
    this.head = node;
    return this;
  }

  ElementNode head = null;

  public final boolean hasHead() {
    return this.head != null;
  }

  public final ElementNode pop() {
    ElementNode current = this.head;
    this.head = this.head.nextNode();
    return current;
  }
}
