/*
 * Callback that receives a code, one StoreProduct and a message string.
 */
package com.solvelix.adventuresmash;

interface ItemCallback {
    int onItem(int code, StoreProduct item, String message);
}
