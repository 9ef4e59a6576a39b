/*
 * Orders keys by String.compareTo; reset calls the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringMapC extends SortedStringMapCBase {
  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }

  public final SortedStringMapC reset() {
    super.init();
    return this;
  }
}
