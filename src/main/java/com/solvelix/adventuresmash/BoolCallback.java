/*
 * Single-method callback; PlatformBridge calls onStatus with true when an op 3 event has state 0.
 */
package com.solvelix.adventuresmash;

interface BoolCallback {
    int onStatus(boolean result);
}
