/*
 * A string-keyed map of CharacterData whose newNode makes UnitTypeNode nodes. values() returns a
 * view whose iterator walks the nodes starting at headNode.
 */
package com.solvelix.adventuresmash;

abstract class SortedStringBagBBase extends StringKeyMap<CharacterData, UnitTypeNode> {
    final UnitTypeNode newNode() {
        return new UnitTypeNode();
    }

    final class Values {
        public final NodeStackCharacterData iterator() {
            NodeStackCharacterData it = new NodeStackCharacterData();
            it.start(headNode());
            return it;
        }
    }

    public final Values values() {
        return new Values();
    }
}
