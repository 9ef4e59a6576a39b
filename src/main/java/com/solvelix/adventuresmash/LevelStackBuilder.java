/*
 * Builds a LevelNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class LevelStackBuilder {

  LevelNodeSource source;

  LevelStackBuilder() {
    this.source = null;
  }

  public final LevelNodeStack build() {
    return new LevelNodeStack().push(this.source.firstNode());
  }

  public final LevelStackBuilder setSource(LevelNodeSource source) {
    this.source = source;
    return this;
  }
}
