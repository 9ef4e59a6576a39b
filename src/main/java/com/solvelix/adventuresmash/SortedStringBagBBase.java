package com.solvelix.adventuresmash;

abstract class SortedStringBagBBase extends StringKeyMap<CharacterData, CharacterDataNode> {
    final CharacterDataNode newNode() {
        return new CharacterDataNode();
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
