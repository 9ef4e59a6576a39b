package com.solvelix.adventuresmash;

/**
 * The game's random numbers: one seeded generator, so a stored seed replays the same draws.
 */
class RandomUtil
{
    static int seed = (int) System.currentTimeMillis();

    /**
     * A float in [0, 1) from the next step of a 32-bit linear congruential generator.
     */
    public static float next()
    {
        seed = seed * 1664525 + 1013904223;
        return (seed >>> 8) / 16777216.0f;
    }

    /**
     * A float in [0, range); callers cast it to pick an index below range.
     */
    public static float random(float range)
    {
        return next() * range;
    }

    /**
     * A float in [low, high).
     */
    public static float random(float low, float high)
    {
        return low + next() * (high - low);
    }

    public static float nextFloat() { return next(); }
    public static float next(float range) { return random(range); }
    public static float nextFloat(float range) { return random(range); }
    public static float nextInt(float range) { return random(range); }
    public static float randomInt(float range) { return random(range); }
    public static float randomFloat(float range) { return random(range); }
    public static float randomUpTo(float range) { return random(range); }
    public static float below(float range) { return random(range); }
    public static float range(float low, float high) { return random(low, high); }
    public static float randomRange(float low, float high) { return random(low, high); }
    public static float randomBetween(float low, float high) { return random(low, high); }
}
