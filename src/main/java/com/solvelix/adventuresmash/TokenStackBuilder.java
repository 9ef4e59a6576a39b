/*
 * Builds a TokenNodeStack holding the source's first node; setSource must be called first, since
 * build dereferences source.
 */
package com.solvelix.adventuresmash;

class TokenStackBuilder {

  TokenNodeSource source;

  TokenStackBuilder() {
    this.source = null;
  }

  public final TokenNodeStack build() {
    return new TokenNodeStack().push(this.source.firstNode());
  }

  public final TokenStackBuilder setSource(TokenNodeSource source) {
    this.source = source;
    return this;
  }
}
