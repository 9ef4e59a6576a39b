package com.solvelix.adventuresmash;

/**
 * Marks the screen that runs a battle and hosts the abilities used in it.
 */
interface AbilityHost
{
}
