/*
 * Packs two 16-bit halves into an int: pack(3, 2) is 0x20003, whose low16 is 3 and high16 is 2.
 */
package com.solvelix.adventuresmash;

class ShortPacker
{
    public static int pack(int low, int high)
    {
        return (high << 16) | low;
    }

    public static int low16(int value)
    {
        return value & 0xFFFF;
    }

    public static int high16(int value)
    {
        return value >> 16;
    }
}
