/*
 * Two no-op helpers that ignore their arguments and return 0.
 */
package com.solvelix.adventuresmash;

class PlaceholderUtil {
    public static int ignore(String value) {
        return 0;
    }

    public static int ignoreWithFlag(String value, boolean flag) {
        return 0;
    }
}
