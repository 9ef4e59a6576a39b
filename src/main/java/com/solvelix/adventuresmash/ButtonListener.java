/*
 * A single update callback taking a float delta and returning an int.
 */
package com.solvelix.adventuresmash;

interface ButtonListener
{
    int update(float delta);
}
