/*
 * Single-method callback that receives a boolean result and returns an int.
 */
package com.solvelix.adventuresmash;

interface BoolCallbackAlt {
    int onComplete(boolean result);
}
