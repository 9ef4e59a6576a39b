/*
 * Callbacks that AnimationState makes when it starts an animation and when a non-looping one
 * completes.
 */
package com.solvelix.adventuresmash;

interface AnimationListener {
    void onStart(String eventType);

    void onEnd(AnimationState state, String eventType);

    void handleEvent(AnimationState state, String eventType, int intValue, float floatValue, String stringValue);
}
