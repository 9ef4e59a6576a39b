/*
 * Builds a SpriteNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class SpriteStackBuilder {

  SpriteNodeSource source;

  SpriteStackBuilder() {
    this.source = null;
  }

  public final SpriteStackBuilder setSource(SpriteNodeSource source) {
    this.source = source;
    return this;
  }

  public final SpriteNodeStack build() {
    return new SpriteNodeStack().push(this.source.firstNode());
  }
}
