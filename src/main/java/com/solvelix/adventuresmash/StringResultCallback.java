/*
 * Callback that receives an Event2 node and a result string.
 */
package com.solvelix.adventuresmash;

interface StringResultCallback {
    void onResult(Event2 node, String result);
}
