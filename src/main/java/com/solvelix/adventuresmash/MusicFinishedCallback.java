/*
 * Callback type for PlatformBridge slots B and D, called with success when state is 1.
 */
package com.solvelix.adventuresmash;

interface MusicFinishedCallback {
    int onComplete(boolean success);
}
