/*
 * Builds a LayerNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class LayerStackBuilder {

  LayerNodeSource source;

  LayerStackBuilder() {
    this.source = null;
  }

  public final LayerNodeStack build() {
    return new LayerNodeStack().push(this.source.firstNode());
  }

  public final LayerStackBuilder setSource(LayerNodeSource source) {
    this.source = source;
    return this;
  }
}
