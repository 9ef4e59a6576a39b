package com.solvelix.adventuresmash;

class CharacterDataNode extends StringKeyNode<CharacterData, CharacterDataNode> {
    public final CharacterData getValue() {
        return value;
    }
}
