/*
 * Adds only reset, which runs the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class SortedStringStackD extends SortedStringStackDBase {
  public final SortedStringStackD reset() {
    super.init();
    return this;
  }
}
