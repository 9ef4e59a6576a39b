/*
 * Int-keyed map of Integer values on NodeIntB nodes, with empty set to 0.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceV extends IntKeyMap<Integer, NodeIntB> {
    ItemSourceV() {
        empty = 0;
    }

    final NodeIntB newNode() {
        return new NodeIntB();
    }
}
