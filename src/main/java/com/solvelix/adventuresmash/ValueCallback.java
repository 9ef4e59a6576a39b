/*
 * Callback that receives an IntBufferReader and a status string.
 */
package com.solvelix.adventuresmash;

interface ValueCallback {
    void onResult(IntBufferReader buffer, String status);
}
