/*
 * Constant helpers returning zero as an int and as a float.
 */
package com.solvelix.adventuresmash;

class Zeros
{
    public static int zeroInt()
    {
        return 0;
    }
    public static float zeroFloat()
    {
        return 0;
    }
}
