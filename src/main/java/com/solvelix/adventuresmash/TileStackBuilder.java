/*
 * Builds a TileNodeStack holding the source's first node; setSource must be called before build
 * dereferences source.
 */
package com.solvelix.adventuresmash;

class TileStackBuilder {

  TileNodeSource source;

  TileStackBuilder() {
    this.source = null;
  }

  public final TileNodeStack build() {
    return new TileNodeStack().push(this.source.firstNode());
  }

  public final TileStackBuilder setSource(TileNodeSource source) {
    this.source = source;
    return this;
  }
}
