/*
 * Small int and float helpers that use plain comparisons only, so overflow and NaN follow Java's
 * rules for these operators and are not handled specially.
 */
package com.solvelix.adventuresmash;

class MathUtil
{
    public static int abs(int value)
    {
        // abs(Integer.MIN_VALUE) overflows and stays negative.
        return value < 0 ? -value : value;
    }

    public static float abs(float value)
    {
        // For -0.0f the test is false, so -0.0f comes back unchanged.
        return value < 0.0f ? -value : value;
    }

    public static int min(int a, int b)
    {
        return a < b ? a : b;
    }

    public static float min(float a, float b)
    {
        // If either value is NaN the comparison is false, so b is returned.
        return a < b ? a : b;
    }

    public static int max(int a, int b)
    {
        return a > b ? a : b;
    }

    public static float max(float a, float b)
    {
        return a > b ? a : b;
    }

    /**
     * -1, 0 or 1 by the sign of value.
     */
    public static float sign(float value)
    {
        return value > 0.0f ? 1.0f : (value < 0.0f ? -1.0f : 0.0f);
    }
}
