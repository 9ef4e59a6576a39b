/*
 * Callback that receives a string key and a string value, and returns nothing.
 */
package com.solvelix.adventuresmash;

interface PairCallback {
    void onResult(String key, String value);
}
