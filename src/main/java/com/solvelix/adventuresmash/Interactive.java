package com.solvelix.adventuresmash;

/**
 * A scene holding items: how many, and whether none.
 */
interface Interactive
{
    int count();

    boolean isEmpty();
}
