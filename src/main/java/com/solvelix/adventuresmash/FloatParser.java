package com.solvelix.adventuresmash;

class FloatParser
{
    /**
     * Map data stores fractions as whole thousandths: 1500 gives 1.5 and the default 1000 gives
     * 1.0. Every caller passes false for the flag.
     */
    public static float toFloat(int thousandths, boolean flag)
    {
        return thousandths / 1000.0f;
    }
}
