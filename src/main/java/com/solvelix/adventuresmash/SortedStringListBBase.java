package com.solvelix.adventuresmash;

abstract class SortedStringListBBase extends StringValueMap<CachedResource> {
    /**
     * Null when the key is missing.
     */
    public final CachedResource find(String key) {
        return get(key);
    }
}
