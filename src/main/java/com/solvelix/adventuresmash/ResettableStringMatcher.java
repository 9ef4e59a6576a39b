/*
 * Treats two strings as matching when compareTo returns 0; lookup passes key and toArray() to
 * StringUtils.join.
 */
package com.solvelix.adventuresmash;

class ResettableStringMatcher extends RemovalQueue {
  public final ResettableStringMatcher reset() {
    super.getSelf();
    return this;
  }

  @Override
  public final boolean matches(final String left, final String right) {
    return left.compareTo(right) == 0;
  }

  public final String lookup(final String key) {
    return StringUtils.join(key, toArray());
  }
}
