package com.solvelix.adventuresmash;

/**
 * Collects the events that timelines fire while an animation is applied.
 */
class EventBuffer {
}
