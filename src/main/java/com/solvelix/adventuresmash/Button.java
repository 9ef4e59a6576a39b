package com.solvelix.adventuresmash;

import java.util.LinkedHashMap;

/**
 * The animation names a level needs for one player, each with a flag, in the order first added.
 */
class Button {
    LinkedHashMap<String, Boolean> names = new LinkedHashMap<String, Boolean>();

    public final Button reset() {
        this.names.clear();
        return this;
    }

    public final void add(String name, boolean value) {
        this.names.put(name, value);
    }
}
