/*
 * A string-keyed map of Boolean values held in StringValueNode nodes. It sets the inherited empty
 * value to false.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringMapBBase extends StringKeyMap<Boolean, StringValueNode<Boolean>> {
    SortedStringMapBBase() {
        empty = false;
    }

    final StringValueNode<Boolean> newNode() {
        return new StringValueNode<Boolean>();
    }
}
