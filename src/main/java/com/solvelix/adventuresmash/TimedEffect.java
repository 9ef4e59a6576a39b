/*
 * Contract for skeleton effects: weighted application, application at one time, and reset, each
 * given an EventBuffer.
 */
package com.solvelix.adventuresmash;

interface TimedEffect {
    void applyWeighted(Skeleton skeleton, float lastTime, float time, float repeatCount, EventBuffer events, boolean appliedPose);

    void applyAtTime(Skeleton skeleton, float time, EventBuffer events);

    void reset(EventBuffer events);
}
