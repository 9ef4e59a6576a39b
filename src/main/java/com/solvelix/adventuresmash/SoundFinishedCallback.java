/*
 * Callback type for PlatformBridge slots A, C and E, called with success when state is 1.
 */
package com.solvelix.adventuresmash;

interface SoundFinishedCallback {
    int onComplete(boolean success);
}
