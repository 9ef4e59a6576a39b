/*
 * Int-keyed map of String values on NodeStringB nodes, with an empty string as empty.
 */
package com.solvelix.adventuresmash;

abstract class ItemSourceW extends IntKeyMap<String, NodeStringB> {
    ItemSourceW() {
        empty = "";
    }

    final NodeStringB newNode() {
        return new NodeStringB();
    }
}
