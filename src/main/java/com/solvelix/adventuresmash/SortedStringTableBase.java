/*
 * A StringKeyMap from String keys to String values in StringValueNode nodes, whose inherited empty
 * field is set to an empty string on construction.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringTableBase extends StringKeyMap<String, StringValueNode<String>> {
    SortedStringTableBase() {
        empty = "";
    }

    final StringValueNode<String> newNode() {
        return new StringValueNode<String>();
    }
}
