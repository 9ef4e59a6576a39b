/*
 * Callback that receives a count and an array of StoreProduct items.
 */
package com.solvelix.adventuresmash;

interface ItemArrayCallback {
    int onItems(int count, StoreProduct[] items);
}
