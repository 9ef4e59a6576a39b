/*
 * Builds an ActorNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class ActorStackBuilder {

  ActorNodeSource source;

  ActorStackBuilder() {
    this.source = null;
  }

  public final ActorNodeStack build() {
    return new ActorNodeStack().push(this.source.firstNode());
  }

  public final ActorStackBuilder setSource(ActorNodeSource source) {
    this.source = source;
    return this;
  }
}
