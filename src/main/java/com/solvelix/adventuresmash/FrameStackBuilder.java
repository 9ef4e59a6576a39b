/*
 * Builds a FrameNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class FrameStackBuilder {

  FrameNodeSource source;

  FrameStackBuilder() {
    this.source = null;
  }

  public final FrameNodeStack build() {
    return new FrameNodeStack().push(this.source.firstNode());
  }

  public final FrameStackBuilder setSource(FrameNodeSource source) {
    this.source = source;
    return this;
  }
}
