package com.solvelix.adventuresmash;

/**
 * A set kept in the keys of a map.
 */
class MapBackedSet {
    ItemSourceS map = null;

    public final MapBackedSet initWithMap(ItemSourceS map) {
        this.map = map;
        return this;
    }
}
