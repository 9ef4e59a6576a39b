/*
 * Abstract StringValueMap with StoreProduct as its value type.
 */
package com.solvelix.adventuresmash;

abstract class ProductSkuMapBase extends StringValueMap<StoreProduct> {
}
