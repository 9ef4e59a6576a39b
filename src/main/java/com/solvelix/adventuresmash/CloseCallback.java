/*
 * Callback held in PlatformBridge's close slot, fired by adType 2 events with op 1 or 2.
 */
package com.solvelix.adventuresmash;

interface CloseCallback {
    int onComplete(boolean success);
}
