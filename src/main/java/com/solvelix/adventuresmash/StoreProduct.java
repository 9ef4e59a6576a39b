/*
 * Gives getters for a Product's price, sku and description; initialize just returns this for
 * chaining.
 */
package com.solvelix.adventuresmash;

class StoreProduct extends Product {
  public final StoreProduct initialize() {
    return this;
  }

  public final String getPrice() {
    return price;
  }

  public final String getSku() {
    return sku;
  }

  public final String getDescription() {
    return description;
  }
}
