package com.solvelix.adventuresmash;

abstract class ChainedSubtractorBBase extends IntKeyMap<LevelBlock, LevelBlockKeyNode> {
    final LevelBlockKeyNode newNode() {
        return new LevelBlockKeyNode();
    }

    final class Values {
        public final NodeStackLevelBlockKey iterator() {
            return new NodeStackLevelBlockKey().start(headNode());
        }
    }

    public final Values values() {
        return new Values();
    }
}
