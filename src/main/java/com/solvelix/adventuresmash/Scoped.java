package com.solvelix.adventuresmash;

/**
 * Marks a screen whose state lasts only for the level it shows.
 */
interface Scoped
{
}
