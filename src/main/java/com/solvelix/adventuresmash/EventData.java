package com.solvelix.adventuresmash;

/**
 * A named skin of a skeleton.
 */
class EventData {
    String name = "";

    public final EventData init(String name) {
        this.name = name;
        return this;
    }
}
