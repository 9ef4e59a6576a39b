/*
 * Int-keyed map of Integer values on NodeIntA nodes, with empty set to 0.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceT extends IntKeyMap<Integer, NodeIntA> {
    ItemSourceT() {
        empty = 0;
    }

    final NodeIntA newNode() {
        return new NodeIntA();
    }
}
