/*
 * An IntKeyMap of LevelBlock values built from PieceTypeKeyNode nodes; values() gives a view whose
 * iterator walks NodeStackLevelBlockKey from headNode.
 */
package com.solvelix.adventuresmash;

abstract class ChainedSubtractorBBase extends IntKeyMap<LevelBlock, PieceTypeKeyNode> {
    final PieceTypeKeyNode newNode() {
        return new PieceTypeKeyNode();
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
