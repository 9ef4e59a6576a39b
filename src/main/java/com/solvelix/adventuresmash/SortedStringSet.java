/*
 * Orders keys by String.compareTo; reset calls the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringSet extends SortedStringSetBase {
  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }

  public final SortedStringSet reset() {
    super.init();
    return this;
  }
}
