/*
 * Orders keys by String.compareTo; reset calls the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringCacheB extends SortedStringCacheBBase {
  public final SortedStringCacheB reset() {
    super.init();
    return this;
  }

  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }
}
