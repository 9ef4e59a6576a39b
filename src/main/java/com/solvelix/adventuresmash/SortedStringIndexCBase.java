/*
 * A string-keyed map of MapObjectDef values whose newNode makes MapObjectDefNode nodes.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringIndexCBase extends StringKeyMap<MapObjectDef, MapObjectDefNode> {
    final MapObjectDefNode newNode() {
        return new MapObjectDefNode();
    }
}
