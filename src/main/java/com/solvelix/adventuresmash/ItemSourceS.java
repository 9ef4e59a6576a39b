package com.solvelix.adventuresmash;

/**
 * Backing map of a MapBackedSet; its nodes carry no entry of their own.
 */
abstract class ItemSourceS extends LinkedTree<OrderNode> {
    public final ItemSourceS init() {
        clear();
        return this;
    }
}
