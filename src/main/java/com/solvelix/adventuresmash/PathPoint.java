package com.solvelix.adventuresmash;

/**
 * One ball of a token's triangle.
 */
class PathPoint {
    float scale = 1.0f;
}
