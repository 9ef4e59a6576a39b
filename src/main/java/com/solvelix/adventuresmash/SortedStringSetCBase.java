/*
 * A StringKeyMap of IndexedString values whose nodes, from newNode, are IndexedStringNode.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringSetCBase extends StringKeyMap<IndexedString, IndexedStringNode> {
    final IndexedStringNode newNode() {
        return new IndexedStringNode();
    }
}
