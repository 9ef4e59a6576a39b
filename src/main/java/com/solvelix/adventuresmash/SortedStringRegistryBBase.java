package com.solvelix.adventuresmash;

// String-keyed red-black tree of JSON values; node rank -1 is red, 1 is black
abstract class SortedStringRegistryBBase {
  LabelNode root = null;

  public final SortedStringRegistryBBase init() {
    return this;
  }

  public abstract int compareKeys(String lhs, String rhs);

  public final LabelNode find(String key) {
    LabelNode node = this.root;
    while (node != null) {
      int order = this.compareKeys(key, node.label);
      if (order == 0) {
        break;
      }
      node = order > 0 ? node.rightChild : node.leftChild;
    }
    return node;
  }

  public final JsonNode get(String key) {
    LabelNode node = this.find(key);
    return node != null ? node.value : null;
  }

  public final int size() {
    return this.root != null ? this.root.getTreeSize(0) : 0;
  }

  /**
   * A key already present gets the new value.
   */
  public final void put(String key, JsonNode value) {
    LabelNode node = this.root;
    LabelNode parent = null;
    int order = 0;
    while (node != null) {
      order = this.compareKeys(key, node.label);
      if (order == 0) {
        node.value = value;
        return;
      }
      parent = node;
      node = order > 0 ? node.rightChild : node.leftChild;
    }
    LabelNode created = new LabelNode().setEntry(key, value, -1, parent);
    if (parent == null) {
      this.root = created;
    } else if (order > 0) {
      parent.rightChild = created;
    } else {
      parent.leftChild = created;
    }
    this.fixAfterInsert(created);
  }

  public final void rotate(LabelNode node, boolean left) {
    LabelNode pivot = left ? node.rightChild : node.leftChild;
    LabelNode inner = left ? pivot.leftChild : pivot.rightChild;
    if (left) {
      node.rightChild = inner;
      pivot.leftChild = node;
    } else {
      node.leftChild = inner;
      pivot.rightChild = node;
    }
    if (inner != null) {
      inner.parent = node;
    }
    pivot.parent = node.parent;
    if (node.parent == null) {
      this.root = pivot;
    } else if (node == node.parent.leftChild) {
      node.parent.leftChild = pivot;
    } else {
      node.parent.rightChild = pivot;
    }
    node.parent = pivot;
  }

  public final void fixAfterInsert(LabelNode node) {
    while (node.parent != null && node.parent.rank == -1 && node.parent.parent != null) {
      LabelNode grand = node.parent.parent;
      boolean leftSide = node.parent == grand.leftChild;
      LabelNode uncle = leftSide ? grand.rightChild : grand.leftChild;
      if (uncle != null && uncle.rank == -1) {
        node.parent.rank = 1;
        uncle.rank = 1;
        grand.rank = -1;
        node = grand;
        continue;
      }
      if (node == (leftSide ? node.parent.rightChild : node.parent.leftChild)) {
        node = node.parent;
        this.rotate(node, leftSide);
      }
      node.parent.rank = 1;
      grand.rank = -1;
      this.rotate(grand, !leftSide);
    }
    this.root.rank = 1;
  }

  /**
   * LabelNode.nextNode steps to the preceding key, so the walk starts at the greatest one.
   */
  public final LabelNodeQueue entryQueue() {
    LabelNode node = this.root;
    while (node != null && node.rightChild != null) {
      node = node.rightChild;
    }
    return new LabelNodeQueue().setHead(node);
  }

  public final MapEntryView entryView() {
    return new MapEntryView().init(this);
  }
}
