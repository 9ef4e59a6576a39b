/*
 * Orders keys by String.compareTo; reset calls the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringRegistryB extends SortedStringRegistryBBase {
  public final SortedStringRegistryB reset() {
    super.init();
    return this;
  }

  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }
}
