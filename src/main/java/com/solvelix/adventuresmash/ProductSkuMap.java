/*
 * Orders keys by String.compareTo; reset runs the base class's init and returns this.
 */
package com.solvelix.adventuresmash;

class ProductSkuMap extends ProductSkuMapBase {
  public final ProductSkuMap reset() {
    super.init();
    return this;
  }

  @Override
  public final int compareKeys(String lhs, String rhs) {
    return lhs.compareTo(rhs);
  }
}
