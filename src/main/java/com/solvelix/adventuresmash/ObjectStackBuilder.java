package com.solvelix.adventuresmash;

class ObjectStackBuilder {

  ObjectNodeSource source;

  ObjectStackBuilder() {
    this.source = null;
  }

  /**
   * setSource must be called first; the stack starts with the source's first node.
   */
  public final ObjectNodeStack build() {
    return new ObjectNodeStack().push(this.source.firstNode());
  }

  public final ObjectStackBuilder setSource(ObjectNodeSource source) {
    this.source = source;
    return this;
  }
}
