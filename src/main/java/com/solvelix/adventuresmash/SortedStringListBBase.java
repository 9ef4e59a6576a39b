package com.solvelix.adventuresmash;

abstract class SortedStringListBBase extends StringValueMap<Resource2> {
    /**
     * Null when the key is missing.
     */
    public final Resource2 find(String key) {
        return get(key);
    }
}
