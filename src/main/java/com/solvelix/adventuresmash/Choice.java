package com.solvelix.adventuresmash;

/**
 * Picks one of two values by a condition.
 */
class Choice {
    public static float select(boolean first, float a, float b) {
        return first ? a : b;
    }
}
