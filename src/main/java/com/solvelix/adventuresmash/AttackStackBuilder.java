/*
 * Builds an AttackNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class AttackStackBuilder {

  AttackNodeSource source;

  AttackStackBuilder() {
    this.source = null;
  }

  public final AttackNodeStack build() {
    return new AttackNodeStack().push(this.source.firstNode());
  }

  public final AttackStackBuilder setSource(AttackNodeSource source) {
    this.source = source;
    return this;
  }
}
