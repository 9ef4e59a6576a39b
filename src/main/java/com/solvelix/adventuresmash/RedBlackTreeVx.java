/*
 * A StringValueMap of plain Object values; self runs init and returns the map.
 */
package com.solvelix.adventuresmash;

abstract class RedBlackTreeVx extends StringValueMap<Object> {
    public final RedBlackTreeVx self() {
        init();
        return this;
    }
}
