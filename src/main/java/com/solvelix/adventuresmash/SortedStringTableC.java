/*
 * Orders keys by String.compareTo; reset calls the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringTableC extends SortedStringTableCBase {
  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }

  public final SortedStringTableC reset() {
    super.init();
    return this;
  }
}
