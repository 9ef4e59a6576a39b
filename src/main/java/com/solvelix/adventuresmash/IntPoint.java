/*
 * Mutable pair of public integer x and y fields, both starting at 0.
 */
package com.solvelix.adventuresmash;

class IntPoint
{
    public int x;
    public int y;

    public IntPoint()
    {
    }
}
