/*
 * Orders keys by String.compareTo; reset runs the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringListD extends ItemSourceY {
  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }

  public final SortedStringListD reset() {
    super.init();
    return this;
  }
}
